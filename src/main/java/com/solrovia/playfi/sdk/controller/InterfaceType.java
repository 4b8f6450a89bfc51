package com.solrovia.playfi.sdk.controller;

/**
 * This enumeration defines the different interface types with the MCU.
 *
 * @exclude
 */
public enum InterfaceType {
    SPI_INTERFACE,
    I2C_INTERFACE,
    MAX_INTERFACE
}
