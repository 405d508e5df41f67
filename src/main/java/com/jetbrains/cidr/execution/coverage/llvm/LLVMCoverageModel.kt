/*
 * Loads the JSON written by llvm-cov export into Kotlin data classes through Gson. fromFile reads
 * the file as UTF-8 and lets Gson map the top-level object, while each segment arrives as a
 * five-element array that Segment.Adapter decodes. JSON parse and IO failures are rewrapped as
 * InvalidModelException. After parsing, the type string must match exactly, but a version whose
 * major part is not 2 only logs a warning and the model is still returned.
 */
package com.jetbrains.cidr.execution.coverage.llvm

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.intellij.openapi.util.Version
import com.jetbrains.cidr.execution.coverage.cidrCoverageLog
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.nio.file.Files
import java.nio.file.Path

/**
 * Representation of output from llvm-cov export --format=json.
 */
data class LLVMCoverageModel(
  val type: String,
  val version: String,
  @SerializedName("data") val mappings: List<CoverageMapping>,
) {
  data class CoverageMapping(
    @SerializedName("files") val fileMappings: List<FileMapping>,
  )

  data class FileMapping(
    @SerializedName("filename") val name: String,
    val segments: List<Segment>,
    val summary: Summary?,
  )

  /**
   * The annotation makes Gson decode segments as positional arrays rather than as objects with
   * named fields.
   */
  @JsonAdapter(Segment.Adapter::class)
  data class Segment(
    val beginLine: Int,
    val beginColumn: Int,
    val count: Long,
    val hasCount: Boolean,
    val isRegionEntry: Boolean,
  ) {
    class Adapter : JsonDeserializer<Segment> {
      /**
       *  Segments are represented by a 5 value list. Suffix comments indicate the indices of these values:
       *
       *  [
       *    10,     //0 Begin Line
       *    10,     //1 Begin Column
       *    1,      //2 Count
       *    true,   //3 Has Count
       *    true,   //4 Is Region (vs Gap) Entry
       *  ]
       */
      override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Segment {
        val data = json.asJsonArray
        // A missing index or a wrongly typed element inside this block surfaces as
        // InvalidModelException, with the raw JSON in the message.
        try {
          return Segment(
            beginLine = data[0].asInt,
            beginColumn = data[1].asInt,
            count = data[2].asLong,
            hasCount = data[3].isTrue(),
            isRegionEntry = data[4].isTrue(),
          )
        }
        catch (e: Exception) {
          throw InvalidModelException("Invalid segment data: $json", e)
        }
      }

      /**
       * Either numeric 1 or boolean true counts as true, so [10, 10, 1, 1, 0] gives hasCount true
       * and isRegionEntry false. Any other value, such as 2 or "true", counts as false.
       */
      private fun JsonElement.isTrue() = this == JsonPrimitive(1) || this == JsonPrimitive(true)
    }
  }

  data class Summary(
    val lines: LineMapping?,
    val branches: BranchMapping?,
  )

  data class LineMapping(
    val count: Int,
    val covered: Int,
  )

  data class BranchMapping(
    val count: Int,
    val covered: Int,
    @SerializedName("notcovered") val notCovered: Int,
    val percent: Double,
  )

  class InvalidModelException : Exception {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Exception) : super(message, cause)
  }

  companion object {
    fun fromFile(inputPath: Path): LLVMCoverageModel {
      val model = try {
        val rawDataReader = InputStreamReader(Files.newInputStream(inputPath), Charsets.UTF_8)
        // use closes the reader and its stream after parsing, whether or not Gson succeeds.
        rawDataReader.use { GsonBuilder().create().fromJson(it, LLVMCoverageModel::class.java) }
      }
      catch (e: JsonParseException) {
        throw InvalidModelException("Malformed model", e)
      }
      catch (e: IOException) {
        // A missing or unreadable file is rewrapped the same way.
        throw InvalidModelException("Unreadable model", e)
      }
      // Gson can return null, for example on empty input, and the elvis branch turns that into
      // InvalidModelException.
      return model
               ?.also {
                 if (it.type != "llvm.coverage.json.export") {
                   throw InvalidModelException("Invalid type: ${it.type}")
                 }
                 // If parseVersion returns null for an unparseable string, the check below also
                 // warns. For example, "2.0.1" passes silently, while "3.0.0" warns but is still
                 // returned.
                 val version = Version.parseVersion(it.version)
                 if (version?.major != 2) {
                   cidrCoverageLog.warn("Possibly incompatible llvm-cov output version: ${it.version}")
                 }
               } ?: throw InvalidModelException("Model is null")
    }
  }
}
