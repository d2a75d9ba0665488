/*
 * Bundles two doubles and three ND4J INDArray references into one read-only value, so they can be
 * passed or returned together. The fields are final, and each getter returns the stored array
 * itself rather than a copy. An in-place change made through a getter is therefore seen by every
 * holder that shares that array.
 */
package de.dfki.iml.features.utils;

import org.nd4j.linalg.api.ndarray.INDArray;

public class PCAInformationHolder {

    private final double alpha;
    private final double beta;
    private final INDArray p1;
    private final INDArray p2;
    private final INDArray center_inverse;

    public PCAInformationHolder(double alpha, double beta, INDArray p1, INDArray p2, INDArray center_inverse) {
        this.alpha = alpha;
        this.beta = beta;
        this.p1 = p1;
        this.p2 = p2;
        this.center_inverse = center_inverse;
    }

    public double getAlpha() {
        return alpha;
    }

    public double getBeta() {
        return beta;
    }

    public INDArray getP1() {
        return p1;
    }

    public INDArray getP2() {
        return p2;
    }

    public INDArray getCenter_inverse() {
        return center_inverse;
    }

    @Override
    public String toString() {
        return "PCAInformationHolder{"
                + "alpha=" + alpha
                + ", beta=" + beta
                + ", p1=" + p1
                + ", p2=" + p2
                + ", center_inverse=" + center_inverse
                + '}';
    }
}
