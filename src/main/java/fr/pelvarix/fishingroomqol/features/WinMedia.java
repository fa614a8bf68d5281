/*
 * Reads and controls the system's current media session through Windows Runtime COM objects,
 * called directly through their vtables with JNA. `init` activates the session manager factory,
 * requests the manager asynchronously and keeps it in a static field; `current`, the transport
 * commands and `readThumbnail` all start from that field, so `init` must have succeeded first.
 * Each asynchronous WinRT call is turned into a blocking wait by polling its status every 15 ms up
 * to a timeout. Every interface pointer obtained is released in a `finally`, except the manager
 * and the thumbnail reference returned in `Now`, which the caller must pass to `readThumbnail` or
 * `release`.
 */
package fr.pelvarix.fishingroomqol.features;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.ByteArrayOutputStream;

final class WinMedia {

    /**
     * Interface IDs in text form, turned into 16-byte binary GUIDs by `guid` each time they are
     * passed to native code.
     */
    private static final String IID_MANAGER_STATICS = "2050c4ee-11a0-57de-aed7-c97c70338245";
    private static final String IID_ASYNC_INFO = "00000036-0000-0000-c000-000000000046";
    private static final String IID_ISTREAM = "0000000c-0000-0000-c000-000000000046";

    private static final String CLASS_MANAGER =
            "Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager";

    /**
     * The constants below are vtable slot indices passed to `call`; slot 2 is `Release` in every
     * COM interface.
     */
    private static final int RELEASE = 2;
    private static final int STATICS_REQUEST_ASYNC = 6;

    private static final int MANAGER_GET_CURRENT_SESSION = 6;

    private static final int SESSION_APP_ID = 6;
    private static final int SESSION_GET_PROPERTIES_ASYNC = 7;
    private static final int SESSION_GET_PLAYBACK_INFO = 9;
    private static final int SESSION_SKIP_NEXT = 16;
    private static final int SESSION_SKIP_PREVIOUS = 17;
    private static final int SESSION_TOGGLE_PLAY_PAUSE = 20;

    private static final int PROPS_TITLE = 6;
    private static final int PROPS_ARTIST = 9;
    private static final int PROPS_ALBUM = 10;
    private static final int PROPS_THUMBNAIL = 15;

    private static final int PLAYBACK_STATUS = 7;
    /**
     * Playback status value that `current` treats as playing; every other status is reported as
     * not playing.
     */
    static final int STATUS_PLAYING = 4;

    private static final int ASYNC_INFO_STATUS = 7;
    private static final int ASYNC_OPERATION_GET_RESULTS = 8;

    private static final int STREAM_REF_OPEN_READ_ASYNC = 6;
    private static final int ISTREAM_READ = 3;

    /**
     * Shared session manager set by `init`; `current` and `command` dereference it without a null
     * check.
     */
    private static Pointer manager;

    private WinMedia() {}

    record Now(String title, String artist, String album, String app, boolean playing, Pointer thumbnail) {}

    static void init() {
        int hr = fn("combase", "RoInitialize").invokeInt(new Object[]{1});
        // A negative result stops initialization, except for one specific code that is tolerated
        // so that initialization carries on.
        if (hr < 0 && hr != 0x80010106) throw new IllegalStateException("RoInitialize " + hex(hr));

        // The class name must be passed as an HSTRING, which is deleted right after the factory
        // lookup whether it succeeded or not.
        Pointer name = hstring(CLASS_MANAGER);
        PointerByReference factory = new PointerByReference();
        try {
            check(fn("combase", "RoGetActivationFactory")
                    .invokeInt(new Object[]{name, guid(IID_MANAGER_STATICS), factory}), "RoGetActivationFactory");
        } finally {
            deleteHstring(name);
        }
        try {
            PointerByReference op = new PointerByReference();
            check(call(factory.getValue(), STATICS_REQUEST_ASYNC, op), "RequestAsync");
            // Blocks up to 5 seconds for the manager; a timeout or failure leaves it null and
            // throws, and the factory is released either way.
            manager = await(op.getValue(), 5000);
            if (manager == null) throw new IllegalStateException("gestionnaire multimédia indisponible");
        } finally {
            release(factory.getValue());
        }
    }

    static Now current() {
        PointerByReference sref = new PointerByReference();
        check(call(manager, MANAGER_GET_CURRENT_SESSION, sref), "GetCurrentSession");
        Pointer session = sref.getValue();
        // With no active media session, null is returned rather than a `Now` with empty fields.
        if (session == null) return null;
        try {
            String app = readHstringOut(session, SESSION_APP_ID);

            PointerByReference pref = new PointerByReference();
            check(call(session, SESSION_GET_PROPERTIES_ASYNC, pref), "TryGetMediaPropertiesAsync");
            Pointer props = await(pref.getValue(), 3000);
            String title = "", artist = "", album = "";
            Pointer thumb = null;
            if (props != null) {
                try {
                    title = readHstringOut(props, PROPS_TITLE);
                    artist = readHstringOut(props, PROPS_ARTIST);
                    album = readHstringOut(props, PROPS_ALBUM);
                    PointerByReference tref = new PointerByReference();
                    // The thumbnail reference is optional: a failing getter leaves it null, while
                    // text fields default to empty strings through `readHstringOut`.
                    if (call(props, PROPS_THUMBNAIL, tref) >= 0) thumb = tref.getValue();
                } finally {
                    release(props);
                }
            }

            boolean playing = false;
            PointerByReference iref = new PointerByReference();
            if (call(session, SESSION_GET_PLAYBACK_INFO, iref) >= 0 && iref.getValue() != null) {
                try {
                    IntByReference status = new IntByReference();
                    if (call(iref.getValue(), PLAYBACK_STATUS, status) >= 0) playing = status.getValue() == STATUS_PLAYING;
                } finally {
                    release(iref.getValue());
                }
            }
            // `thumb` is not released here; its ownership passes to the returned record.
            return new Now(title, artist, album, app, playing, thumb);
        } finally {
            release(session);
        }
    }

    /**
     * Reads the thumbnail image bytes and releases `ref` in every case, so a reference must not be
     * used again after this call. Returns null on a missing reference, a failed open, a timeout or
     * an empty stream.
     */
    static byte[] readThumbnail(Pointer ref) {
        if (ref == null) return null;
        Pointer stream = null;
        Pointer raw = null;
        try {
            PointerByReference op = new PointerByReference();
            if (call(ref, STREAM_REF_OPEN_READ_ASYNC, op) < 0) return null;
            stream = await(op.getValue(), 3000);
            if (stream == null) return null;

            PointerByReference iref = new PointerByReference();
            check(fn("shcore", "CreateStreamOverRandomAccessStream")
                    .invokeInt(new Object[]{stream, guid(IID_ISTREAM), iref}), "CreateStreamOverRandomAccessStream");
            raw = iref.getValue();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Memory buf = new Memory(65536);
            IntByReference read = new IntByReference();
            // Copies in 64 KiB chunks until roughly 8 MiB have been gathered; the check happens
            // before each read, so the result can exceed 8 MiB by up to one chunk.
            while (out.size() < 8 * 1024 * 1024) {
                read.setValue(0);
                int hr = call(raw, ISTREAM_READ, buf, (int) buf.size(), read);
                int n = read.getValue();
                if (n > 0) out.write(buf.getByteArray(0, n), 0, n);
                // Bytes from the final chunk are kept before stopping; any result other than plain
                // success, or a read of zero bytes, ends the loop.
                if (hr != 0 || n <= 0) break;
            }
            return out.size() > 0 ? out.toByteArray() : null;
        } finally {
            release(raw);
            release(stream);
            // Released in reverse order of acquisition; `release` ignores nulls left by an early
            // return.
            release(ref);
        }
    }

    static void togglePlayPause() { command(SESSION_TOGGLE_PLAY_PAUSE); }
    static void next() { command(SESSION_SKIP_NEXT); }
    static void previous() { command(SESSION_SKIP_PREVIOUS); }

    /**
     * Quietly does nothing when there is no session or the call fails, waits up to 2 seconds for
     * the operation, and ignores its result.
     */
    private static void command(int slot) {
        PointerByReference sref = new PointerByReference();
        if (call(manager, MANAGER_GET_CURRENT_SESSION, sref) < 0 || sref.getValue() == null) return;
        try {
            PointerByReference op = new PointerByReference();
            if (call(sref.getValue(), slot, op) >= 0) waitDone(op.getValue(), 2000);
        } finally {
            release(sref.getValue());
        }
    }

    private static Function fn(String lib, String name) {
        return NativeLibrary.getInstance(lib).getFunction(name);
    }

    /** Invocation d'une méthode par indice dans la vtable COM. */
    private static int call(Pointer obj, int slot, Object... args) {
        // A COM object starts with a pointer to its vtable; the method sits at slot times pointer
        // size (slot 6 on a 64-bit JVM is byte 48), and the object itself is passed as the hidden
        // first argument.
        Pointer vtable = obj.getPointer(0);
        Pointer method = vtable.getPointer((long) slot * Native.POINTER_SIZE);
        Object[] all = new Object[args.length + 1];
        all[0] = obj;
        System.arraycopy(args, 0, all, 1, args.length);
        return Function.getFunction(method).invokeInt(all);
    }

    static void release(Pointer unknown) {
        if (unknown != null) call(unknown, RELEASE);
    }

    /** Bloque jusqu'au résultat d'une opération asynchrone et en rend le pointeur. */
    private static Pointer await(Pointer async, long timeoutMs) {
        // The async operation is always released here, so callers must not release it themselves;
        // only the result pointer, which the caller then owns, is returned.
        if (async == null) return null;
        try {
            if (!waitDone(async, timeoutMs)) return null;
            PointerByReference result = new PointerByReference();
            return call(async, ASYNC_OPERATION_GET_RESULTS, result) >= 0 ? result.getValue() : null;
        } finally {
            release(async);
        }
    }

    private static boolean waitDone(Pointer async, long timeoutMs) {
        PointerByReference iref = new PointerByReference();
        // Slot 0 is `QueryInterface`, used to get the async info interface whose status is polled.
        if (call(async, 0, guid(IID_ASYNC_INFO), iref) < 0) return false;
        Pointer info = iref.getValue();
        try {
            long deadline = System.currentTimeMillis() + timeoutMs;
            IntByReference status = new IntByReference();
            while (call(info, ASYNC_INFO_STATUS, status) >= 0) {
                int s = status.getValue();
                if (s == 1) return true;
                // A status of 1 counts as done, 0 means keep waiting, and any other status or a
                // passed deadline gives up; on an interrupt, the interrupt flag is restored before
                // returning false.
                if (s != 0 || System.currentTimeMillis() > deadline) return false;
                try { Thread.sleep(15); } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return false;
        } finally {
            release(info);
        }
    }

    private static Pointer hstring(String text) {
        PointerByReference out = new PointerByReference();
        // The length is passed as `text.length()`, a count of UTF-16 units, matching the wide
        // string JNA passes; the returned handle must be freed with `deleteHstring`.
        check(fn("combase", "WindowsCreateString")
                        .invokeInt(new Object[]{new WString(text), text.length(), out}),
                "WindowsCreateString");
        return out.getValue();
    }

    private static void deleteHstring(Pointer hs) {
        if (hs != null) fn("combase", "WindowsDeleteString").invokeInt(new Object[]{hs});
    }

    private static String readHstringOut(Pointer obj, int index) {
        PointerByReference out = new PointerByReference();
        if (call(obj, index, out) < 0) return "";
        Pointer hs = out.getValue();
        if (hs == null) return "";
        try {
            IntByReference length = new IntByReference();
            Pointer raw = fn("combase", "WindowsGetStringRawBuffer").invokePointer(new Object[]{hs, length});
            if (raw == null || length.getValue() <= 0) return "";
            // The raw buffer belongs to the HSTRING, so characters are copied into a Java string
            // before the handle is deleted in the `finally`.
            return new String(raw.getCharArray(0, length.getValue()));
        } finally {
            deleteHstring(hs);
        }
    }

    private static Memory guid(String text) {
        String h = text.replace("-", "");
        Memory m = new Memory(16);
        // Fills the binary GUID layout: a 32-bit field, two 16-bit fields, then eight single
        // bytes, with the multi-byte fields written in native byte order. For example, the stream
        // ID's first field is 0x0000000C; `Long.parseLong` avoids overflow for values above
        // 0x7FFFFFFF.
        m.setInt(0, (int) Long.parseLong(h.substring(0, 8), 16));
        m.setShort(4, (short) Integer.parseInt(h.substring(8, 12), 16));
        m.setShort(6, (short) Integer.parseInt(h.substring(12, 16), 16));
        for (int i = 0; i < 8; i++) {
            m.setByte(8 + i, (byte) Integer.parseInt(h.substring(16 + i * 2, 18 + i * 2), 16));
        }
        return m;
    }

    private static void check(int hr, String what) {
        // A negative result is a failure; the message carries the step name and the code in
        // eight-digit hex.
        if (hr < 0) throw new IllegalStateException(what + " " + hex(hr));
    }

    private static String hex(int hr) {
        return String.format("0x%08X", hr);
    }
}
