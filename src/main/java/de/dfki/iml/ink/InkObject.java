/*
 * Declares a class with no members that only its own code can instantiate.
 */
package de.dfki.iml.ink;

public class InkObject {
    private InkObject(){
    }
}
