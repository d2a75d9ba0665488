/*
 * Names 49 features, hbf49_f01 to hbf49_f49, in numeric order. Each constant's ordinal is its
 * number minus one: hbf49_f01 has ordinal 0 and hbf49_f49 has ordinal 48, so ordinals line up with
 * a 49-slot array.
 */
package de.dfki.iml.features.utils.enums;

public enum hbf49 {

    hbf49_f01,
    hbf49_f02,
    hbf49_f03,
    hbf49_f04,
    hbf49_f05,
    hbf49_f06,
    hbf49_f07,
    hbf49_f08,
    hbf49_f09,
    hbf49_f10,
    hbf49_f11,
    hbf49_f12,
    hbf49_f13,
    hbf49_f14,
    hbf49_f15,
    hbf49_f16,
    hbf49_f17,
    hbf49_f18,
    hbf49_f19,
    hbf49_f20,
    hbf49_f21,
    hbf49_f22,
    hbf49_f23,
    hbf49_f24,
    hbf49_f25,
    hbf49_f26,
    hbf49_f27,
    hbf49_f28,
    hbf49_f29,
    hbf49_f30,
    hbf49_f31,
    hbf49_f32,
    hbf49_f33,
    hbf49_f34,
    hbf49_f35,
    hbf49_f36,
    hbf49_f37,
    hbf49_f38,
    hbf49_f39,
    hbf49_f40,
    hbf49_f41,
    hbf49_f42,
    hbf49_f43,
    hbf49_f44,
    hbf49_f45,
    hbf49_f46,
    hbf49_f47,
    hbf49_f48,
    hbf49_f49

}
