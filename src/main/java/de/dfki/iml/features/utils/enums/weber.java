/*
 * Names 14 features, weber_f01 to weber_f14, with ordinals 0 to 13.
 */
package de.dfki.iml.features.utils.enums;

public enum weber {

    weber_f01,
    weber_f02,
    weber_f03,
    weber_f04,
    weber_f05,
    weber_f06,
    weber_f07,
    weber_f08,
    weber_f09,
    weber_f10,
    weber_f11,
    weber_f12,
    weber_f13,
    weber_f14,
}
