/*
 * Room data access for the offline_requests table, which holds encrypted payment intent requests.
 * The queries are scoped by account id, and removal can be soft (the deleted flag) or hard.
 * Forwarding reads the next row with a payment intent id, soft-deletes rows by payment intent id
 * once they are handled, and can undo that with restoreSoftDeletedPayments. Several queries return
 * Flow, so callers get new results whenever the table changes.
 */
package com.stripe.offlinemode.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.stripe.proto.model.offline_mode.OfflinePaymentIntentRequest.PaymentIntentRequestType
import java.util.Date
import kotlinx.coroutines.flow.Flow

@Dao
internal interface OfflinePaymentIntentRequestDao {
    /**
     * Returns the row id Room assigned to the new row.
     */
    @Insert
    suspend fun insert(entity: OfflinePaymentIntentRequestEntity): Long

    /**
     * Returns one row id per entity, in the same order as the array.
     */
    @Insert
    suspend fun insertAll(entity: Array<OfflinePaymentIntentRequestEntity>): List<Long>

    /**
     * Writes only the payment intent id, connection id, type and encrypted fields. The created
     * time and the deleted flag stay as they are. The row must match on id, account and offline
     * id, otherwise nothing is updated.
     */
    suspend fun update(entity: OfflinePaymentIntentRequestEntity) {
        with(entity) {
            updatePaymentIntentId(
                rowId = id,
                accountId = accountId,
                offlineId = offlineId,
                connectionId = connectionId,
                type = type,
                paymentIntentId = paymentIntentId,
                data = encryptedData,
                iv = encryptionIv
            )
        }
    }

    @Query(
        """
        UPDATE offline_requests
        SET payment_intent_id = :paymentIntentId, connection_id = :connectionId,
            request_type = :type, encryptedData = :data, encryptionIv = :iv
        WHERE id = :rowId and account_id = :accountId and offline_id = :offlineId
        """
    )
    /**
     * Backs update. A call that matches no row leaves the table unchanged and raises no error.
     */
    suspend fun updatePaymentIntentId(
        rowId: Long,
        accountId: String,
        offlineId: String?,
        connectionId: Long,
        type: PaymentIntentRequestType,
        paymentIntentId: String?,
        data: ByteArray,
        iv: ByteArray
    )

    /**
     * Room matches the row to delete by the entity's primary key.
     */
    @Delete
    suspend fun delete(entity: OfflinePaymentIntentRequestEntity)

    // Requests that haven't been soft-deleted, ordered by request type
    @Query("SELECT * FROM offline_requests where deleted = 0 and account_id = :accountId order by request_type")
    fun fetchUnProcessedOfflinePayments(accountId: String): Flow<List<OfflinePaymentIntentRequestEntity>>

    // Oldest payment first
    @Query("SELECT * from offline_requests WHERE payment_intent_id is not NULL and deleted = 0 and account_id = :accountId order by id limit 1")
    fun fetchNextPaymentToForward(accountId: String): Flow<OfflinePaymentIntentRequestEntity?>

    /**
     * One id string is checked against both columns. An offline id can own one row per request
     * type, so this can remove several rows at once.
     */
    @Query("DELETE FROM offline_requests WHERE offline_id = :id OR payment_intent_id = :id")
    suspend fun deleteByOfflineOrPaymentIntentId(id: String)

    @Query("DELETE FROM offline_requests WHERE id = :id")
    suspend fun deleteByRowId(id: Long)

    /**
     * Returns how many rows were marked. Ids with no matching row are skipped.
     */
    @Query("UPDATE offline_requests SET deleted = 1 WHERE payment_intent_id IN (:paymentIds)")
    suspend fun softDeleteByPaymentId(paymentIds: Array<String>): Int

    /**
     * Removes rows that have neither identifier and were created strictly before createdBefore.
     * Rows created at exactly that time are kept.
     */
    @Query("DELETE FROM offline_requests WHERE payment_intent_id IS NULL AND offline_id IS NULL AND account_id = :accountId AND created < :createdBefore")
    suspend fun deleteOrphanedPayments(accountId: String, createdBefore: Date)

    /**
     * Only clears the flag for the given account. Other accounts' soft-deleted rows stay hidden.
     */
    @Query("UPDATE offline_requests SET deleted = 0 WHERE account_id = :accountId AND deleted = 1")
    suspend fun restoreSoftDeletedPayments(accountId: String)

    /**
     * Both conditions must hold. payment_intent_id is compared as text, and rows with a null
     * payment_intent_id never count. For example, with paymentId "b" and rowId 5, a row with "c"
     * and id 6 counts, but "c" with id 4 does not.
     */
    @Query("SELECT COUNT(*) > 0 FROM offline_requests WHERE account_id = :accountId AND deleted = 0 AND (payment_intent_id > :paymentId AND id > :rowId)")
    suspend fun hasMorePaymentsAfter(paymentId: String, rowId: Long, accountId: String): Boolean

    /**
     * The unique index on offline_id and request_type means at most one row can match.
     */
    @Query("SELECT * FROM offline_requests WHERE offline_id = :offlineId AND request_type = :type")
    suspend fun getByOfflineIdAndType(offlineId: String, type: PaymentIntentRequestType): OfflinePaymentIntentRequestEntity?

    @Query("SELECT payment_intent_id FROM offline_requests WHERE offline_id = :offlineId AND payment_intent_id is not null")
    suspend fun getPaymentIntentIdForOfflineId(offlineId: String): String?

    @Query("SELECT * FROM offline_requests where deleted = 0 and account_id = :accountId order by id desc")
    fun getByAccountId(accountId: String): Flow<List<OfflinePaymentIntentRequestEntity>>

    /**
     * Oldest rows come first. For example, limit 20 with offset 40 returns the third page of 20.
     */
    @Query("SELECT * FROM offline_requests where deleted = 0 and account_id = :accountId order by id limit :limit offset :offset")
    suspend fun getAll(
        limit: Int,
        offset: Int = 0,
        accountId: String
    ): List<OfflinePaymentIntentRequestEntity>

    /**
     * Soft-deleted rows are included here, unlike the fetch queries.
     */
    @Query("SELECT distinct connection_id FROM offline_requests where account_id = :accountId")
    suspend fun getConnectionIds(accountId: String): List<Long>

    /**
     * Soft-deleted rows are counted too. Emits null when the account has no rows.
     */
    @Query("SELECT id from offline_requests where account_id = :accountId order by id desc limit 1")
    fun getMostRecentRowId(accountId: String): Flow<Long?>
}
