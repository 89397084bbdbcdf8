/*
 * Converts between a JSON array string and a List<String> for Room, using Gson with a TypeToken so
 * the String element type survives generic erasure.
 */
package app.data.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StringListConverter {

    @TypeConverter
    fun fromJson(json: String): List<String> {
        val type = object: TypeToken<List<String>>() {}.type
        return Gson().fromJson(json, type)
    }

    @TypeConverter
    fun toJson(value: List<String>): String {
        val type = object: TypeToken<List<String>>() {}.type
        return Gson().toJson(value, type)
    }
}
