/*
 * Names 13 features, rubine_f01 to rubine_f13, with ordinals 0 to 12.
 */
package de.dfki.iml.features.utils.enums;

public enum rubine {
    rubine_f01,
    rubine_f02,
    rubine_f03,
    rubine_f04,
    rubine_f05,
    rubine_f06,
    rubine_f07,
    rubine_f08,
    rubine_f09,
    rubine_f10,
    rubine_f11,
    rubine_f12,
    rubine_f13
}
