/*
 * Pairs two Double lists in public mutable fields; the constructor keeps the given references.
 */
package de.dfki.iml.features.utils;

import java.util.List;

public class Sinners {
    
    public List<Double> sins;
    public List<Double> coss;
    
    public Sinners(List<Double> sins, List<Double> coss){
        this.sins = sins;
        this.coss = coss;
    }
}
