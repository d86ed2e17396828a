/*
 * Defines an immutable protobuf message with one enum field, type, at tag 4, plus any unknown
 * fields kept from decoding. Instances come from the constructor, copy, or Builder. The companion
 * ADAPTER computes size, encodes forward and in reverse, decodes and redacts. The field is written
 * only when it differs from INPUT_TYPE_INVALID, so a default message encodes to just its unknown
 * bytes.
 */
package com.stripe.proto.iot_relay.pub.api

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import kotlin.jvm.JvmStatic
import okio.ByteString

class Input(
  type: InputType = InputType.INPUT_TYPE_INVALID,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<Input, Input.Builder>(ADAPTER, unknownFields) {
  @field:WireField(
    tag = 4,
    adapter = "com.stripe.proto.iot_relay.pub.api.Input${'$'}InputType#ADAPTER",
    label = WireField.Label.OMIT_IDENTITY
  )
  val type: InputType = type

  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.type = type
    builder.addUnknownFields(unknownFields)
    return builder
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is Input) return false
    // Unknown fields take part in equality, so two messages with the same type but different
    // preserved bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    return type == other.type
  }

  override fun hashCode(): Int {
    // The hash is cached in super.hashCode with 0 meaning not yet computed, so a message whose
    // real hash is 0 recomputes it on every call.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + type.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += "type=$type"
    return result.joinToString(prefix = "Input{", separator = ", ", postfix = "}")
  }

  fun copy(
    type: InputType = this.type,
    unknownFields: ByteString = this.unknownFields
  ): Input = Input(type, unknownFields)

  class Builder : Message.Builder<Input, Builder>() {
    @JvmField
    var type: InputType = InputType.INPUT_TYPE_INVALID

    fun type(type: InputType): Builder {
      this.type = type
      return this
    }

    // Unknown fields added through addUnknownFields, for example by newBuilder, carry over into
    // the built message.
    override fun build(): Input = Input(
      type = type,
      unknownFields = buildUnknownFields()
    )
  }

  enum class InputType(
    override val value: Int
  ) : WireEnum {
    INPUT_TYPE_INVALID(0),

    SIGNATURE(1);

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<InputType> = object : EnumAdapter<InputType>(
        InputType::class,
        Syntax.PROTO_3,
        InputType.INPUT_TYPE_INVALID
      ) {
        override fun fromValue(value: Int): InputType? = InputType.fromValue(value)
      }

      @JvmStatic
      fun fromValue(value: Int): InputType? = when (value) {
        0 -> INPUT_TYPE_INVALID
        1 -> SIGNATURE
        else -> null
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<Input> = object : ProtoAdapter<Input>(
      FieldEncoding.LENGTH_DELIMITED, 
      Input::class, 
      "type.googleapis.com/com.stripe.iot_relay.pub.api.Input", 
      Syntax.PROTO_3, 
      null, 
      "uppsala/src/main/proto/com/stripe/iot_relay/pub/api/server_driven_api_service.proto"
    ) {
      override fun encodedSize(value: Input): Int {
        var size = value.unknownFields.size
        // For SIGNATURE this adds 2 bytes: one for the key (tag 4, varint) and one for the value
        // 1.
        if (value.type != InputType.INPUT_TYPE_INVALID) size += InputType.ADAPTER.encodedSizeWithTag(4, value.type)
        return size
      }

      override fun encode(writer: ProtoWriter, value: Input) {
        if (value.type != InputType.INPUT_TYPE_INVALID) InputType.ADAPTER.encodeWithTag(writer, 4,
            value.type)
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, value: Input) {
        // The reverse writer emits bytes back to front, so writing unknown fields first places
        // them after the type field, matching the forward encoder's output.
        writer.writeBytes(value.unknownFields)
        if (value.type != InputType.INPUT_TYPE_INVALID) InputType.ADAPTER.encodeWithTag(writer, 4,
            value.type)
      }

      override fun decode(reader: ProtoReader): Input {
        var type: InputType = InputType.INPUT_TYPE_INVALID
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            4 -> try {
              type = InputType.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              // An unrecognised enum number is kept as an unknown varint at tag 4, so re-encoding
              // preserves it while type stays INPUT_TYPE_INVALID.
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        return Input(
          type = type,
          unknownFields = unknownFields
        )
      }

      // Redaction clears only the unknown fields and keeps type.
      override fun redact(value: Input): Input = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
