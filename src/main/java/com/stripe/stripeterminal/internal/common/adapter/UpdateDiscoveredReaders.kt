/*
 * Turns a list of USB readers into discovered reader models. Each reader with a USB device gets a
 * permission request and an info read, and only those that report a serial are kept. Locations for
 * all kept serials are then fetched in one call and attached with a matching status. Terminal
 * errors and unexpected errors go to the adapter's failure handlers, while cancellation is logged
 * and rethrown. Results are sent on a separate scope, and only if the operation is still not
 * cancelled.
 */
package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.hardware.Reader
import com.stripe.core.hardware.status.ReaderInfo
import com.stripe.stripeterminal.external.models.Location
import com.stripe.stripeterminal.external.models.LocationStatus
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.makers.DeviceTypeMaker
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch

/**
 * Populate any missing info from the USB devices and then report back to the listener
 */
@Suppress("TooGenericExceptionCaught")
internal suspend fun CoroutineScope.updateDiscoveredReaders(
    usbReaders: List<Reader.UsbReader>,
    operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    defaultScope: CoroutineScope,
    legacy: BbposUsbAdapterLegacy
) {
    // Each catch below either returns or rethrows, so readers are only reported when this block
    // completes.
    val readers: List<com.stripe.stripeterminal.external.models.Reader> = try {
        if (usbReaders.isEmpty()) {
            emptyList()
        } else {
            // The flow runs sequentially, so each device finishes its permission request and info
            // read before the next device starts.
            val readersWithDeviceInfo = usbReaders.asFlow()
                .cancellable()
                .mapNotNull { it.usbDevice }
                // Stop the whole discovery scope once the operation has been cancelled
                .onEach { if (operation.isCancelled) cancel() }
                .map { device -> requestUsbPermission(device, operation) }
                .map { device -> device to getReaderInfo(device, operation) }
                .filter { it.second.serial != null }
                .toList()

            // When no device reported a serial, the location lookup is skipped.
            if (readersWithDeviceInfo.isEmpty()) {
                emptyList()
            } else {
                BbposUsbAdapterLegacy.LOGGER.d("readersWithDeviceInfo = $readersWithDeviceInfo")

                // The filter above already dropped null serials, so mapNotNull here only narrows
                // the type.
                val serials = readersWithDeviceInfo.mapNotNull { it.second.serial }
                // A serial missing from the returned map leaves that reader with
                // LocationStatus.NOT_SET.
                val locations = legacy.getLocationsForDiscovery(serials)

                readersWithDeviceInfo.map { (device: UsbDevice, info: ReaderInfo) ->
                    val location: Location? = locations[info.serial]
                    // The non-null assertion depends on the serial filter above.
                    com.stripe.stripeterminal.external.models.Reader(
                        deviceType = DeviceTypeMaker.fromSerial(info.serial!!),
                        location = location,
                        locationStatus =
                        if (location == null) LocationStatus.NOT_SET else LocationStatus.SET,
                        networkStatus = info,
                        usbReader = device
                    )
                }
            }
        }
    } catch (e: TerminalException) {
        // Returning here means a failure never also produces a discovered-readers notification.
        legacy.onFailure(e)
        return
    } catch (e: CancellationException) {
        legacy.logger.w(
            e,
            "DiscoverReaders was canceled by the user"
        )
        // This also catches the cancel() triggered inside the flow, and rethrowing lets coroutine
        // cancellation propagate.
        throw e
    } catch (e: Exception) {
        legacy.onUnexpectedFailure(e)
        return
    }

    // Cancellation may be flagged after the flow has finished, so it is checked again before
    // notifying.
    if (!operation.isCancelled) {
        // Notification uses defaultScope, so it is not tied to the discovery scope that cancel()
        // stops.
        defaultScope.launch {
            notifyDiscoveredReaders(operation, readers, legacy)
        }
    }
}
