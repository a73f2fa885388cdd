/*
 * Room entity holding one snapshot per registration, deleted by cascade together with its
 * RegisteredEvent. matches compares only the id, title, begin, end and all-day values.
 * contentVersion, capture time and fingerprint are not compared.
 */
package com.example.yobirin

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/** 登録ごとに保持するfollow基準のスナップショット。 */
@Entity(
    tableName = "calendar_follow_heads",
    foreignKeys = [
        ForeignKey(
            entity = RegisteredEvent::class,
            parentColumns = ["registrationId"],
            childColumns = ["registrationId"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * The primary key is also the foreign key, so each registration has at most one head.
 */
data class CalendarFollowHead(
    @PrimaryKey val registrationId: String,
    val contentVersion: Long,
    val snapshotTitle: String,
    val snapshotBeginMillis: Long,
    val snapshotEndMillis: Long,
    val snapshotAllDay: Boolean,
    val baselineCapturedAtMillis: Long,
    val baselineFingerprint: String
) {
    /** 登録のタイトル・開始・終了・終日設定がスナップショットと一致するかを返す。 */
    fun matches(event: RegisteredEvent): Boolean =
        registrationId == event.registrationId &&
            snapshotTitle == event.title &&
            snapshotBeginMillis == event.beginMillis &&
            snapshotEndMillis == event.endMillis &&
            snapshotAllDay == event.isAllDay
}
