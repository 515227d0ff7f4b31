// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): power-saving settings (none are set).
package com.qiyukf.unicorn.api;

/**
 * Power-saving settings; the defaults are used.
 */
public class SavePowerConfig {
}
