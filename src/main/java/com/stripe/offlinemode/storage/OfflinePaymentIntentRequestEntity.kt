/*
 * Room row holding one encrypted payment intent request plus its plain identifiers. The offline id
 * and request type form a unique index, so each offline payment has at most one row per request
 * type. The derived paymentId picks whichever identifier is present. The entity defines its own
 * equals and hashCode so that the byte-array fields compare by content.
 */
package com.stripe.offlinemode.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.stripe.proto.model.offline_mode.OfflinePaymentIntentRequest.PaymentIntentRequestType
import java.util.Date

/**
 * Room Entity storing encrypted payment intent requests on disk
 */
@Entity(
    tableName = "offline_requests",
    indices = [Index(value = ["offline_id", "request_type"], unique = true)]
)
/**
 * paymentId takes a non-empty offlineId first, else a non-empty paymentIntentId. For example,
 * offlineId "" with paymentIntentId "abc" gives "abc". If both are null or empty, construction
 * throws IllegalArgumentException. An id of 0 lets Room assign the key on insert.
 */
internal data class OfflinePaymentIntentRequestEntity constructor(
    @ColumnInfo(name = "offline_id") val offlineId: String?,
    @ColumnInfo(name = "connection_id") val connectionId: Long,
    @ColumnInfo(name = "payment_intent_id") val paymentIntentId: String?,
    @ColumnInfo(name = "account_id") override val accountId: String,
    @ColumnInfo(name = "request_type") val type: PaymentIntentRequestType,
    // Soft-delete marker
    val deleted: Boolean,
    // Encrypted request data
    override val encryptedData: ByteArray,
    // Initialization vector used to encrypt the data
    override val encryptionIv: ByteArray,
    override val created: Date,
    @PrimaryKey(autoGenerate = true) override var id: Long = 0
) : OfflineEntity {

    // The offline id if present, otherwise the payment intent id
    @ColumnInfo(name = "payment_id")
    val paymentId: String = requireNotNull(
        offlineId?.takeIf { it.isNotEmpty() } ?: paymentIntentId?.takeIf { it.isNotEmpty() }
    )

    /**
     * A data class would compare ByteArray fields by reference. These checks compare them by
     * content, so two rows with equal bytes are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfflinePaymentIntentRequestEntity) return false
        if (offlineId != other.offlineId) return false
        if (connectionId != other.connectionId) return false
        if (paymentIntentId != other.paymentIntentId) return false
        if (accountId != other.accountId) return false
        if (type != other.type) return false
        if (deleted != other.deleted) return false
        if (!encryptedData.contentEquals(other.encryptedData)) return false
        if (!encryptionIv.contentEquals(other.encryptionIv)) return false
        if (created != other.created) return false
        if (id != other.id) return false
        if (paymentId != other.paymentId) return false
        return true
    }

    /**
     * Uses contentHashCode for the arrays so that equal entities hash alike, which keeps it
     * consistent with equals. Null strings count as 0.
     */
    override fun hashCode(): Int {
        var result = offlineId?.hashCode() ?: 0
        result = result * 31 + connectionId.hashCode()
        result = result * 31 + (paymentIntentId?.hashCode() ?: 0)
        result = result * 31 + accountId.hashCode()
        result = result * 31 + type.hashCode()
        result = result * 31 + deleted.hashCode()
        result = result * 31 + encryptedData.contentHashCode()
        result = result * 31 + encryptionIv.contentHashCode()
        result = result * 31 + created.hashCode()
        result = result * 31 + id.hashCode()
        result = result * 31 + paymentId.hashCode()
        return result
    }
}
