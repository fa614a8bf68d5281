// Stand-in for the serialization library's data format operations: here every format converts to and from JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    /** Host-side: the value as JSON. */
    JsonElement toJson(T value);

    /** Host-side: JSON as a value of this format. */
    T fromJson(JsonElement json);
}
