package com.stripe.core.device

/**
 * Exposes the ROM version information of a reader.
 */
interface HasRomVersion {
    /**
     * The ROM version loaded into the reader
     */
    val romVersion: String

    /**
     * The ROM type loaded into the reader
     */
    val romType: RomType

    /**
     * The value representing use of the default ROM asset
     */
    val romAssetName: String

    /**
     * Types of ROMs that can run on the reader
     */
    enum class RomType(private val value: String) {
        /**
         * The standard ROM used in production configurations
         */
        USER("user"),

        /**
         * The debug build of the user ROM
         */
        USER_DEBUG("userdebug"),

        /**
         * The developer ROM typically used during development testing
         */
        ENG("eng"),

        /**
         * Used when the ROM type is not recognised
         */
        UNKNOWN("unknown");

        /**
         * Returns the lowercase value, e.g. USER_DEBUG gives "userdebug", not the enum name.
         */
        override fun toString() = value

        companion object {
            /**
             * The match is exact and case-sensitive. Anything else, including an empty string,
             * maps to UNKNOWN.
             */
            fun fromString(romType: String): RomType =
                values().firstOrNull { it.value == romType } ?: UNKNOWN
        }
    }
}
