package com.stripe.core.device

import com.stripe.proto.model.common.HardwareModel

/**
 * Common device information flags which vary by reader flavour
 */
interface PlatformDeviceInfo : BbposDeviceInfo {
    /**
     * Serial number of the reader.
     */
    override val serialNumber: String

    /**
     * Software version of the reader.
     */
    override val softwareVersion: String

    /**
     * Mainland device type of the reader.
     */
    override val mainlandDeviceType: MainlandDeviceType

    /**
     * Whether the reader is a devkit.
     */
    override fun isDevKit() = false

    /**
     * System properties reported by the reader.
     */
    override val systemProperties: Map<String, String>

    /**
     * The hardware version of the reader.
     */
    override val hardwareVersion: String

    /**
     * The hardware model of the reader.
     */
    override val hardwareModel: HardwareModel

    /**
     * Whether or not the reader is an emulator.
     */
    val isEmulator: Boolean
}
