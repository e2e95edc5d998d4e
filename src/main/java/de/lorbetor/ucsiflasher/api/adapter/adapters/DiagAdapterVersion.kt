/*
 * Mutable holder for adapter version and identity text; every field starts empty.
 */
package de.lorbetor.ucsiflasher.api.adapter.adapters

class DiagAdapterVersion {
    var hwVersion = ""
    var fwVersion = ""
    var description = ""
    var manufacturer = ""
    var serialNumber = ""
    private var infoMessage = ""
}
