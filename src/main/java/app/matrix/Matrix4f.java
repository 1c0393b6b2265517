/*
 * Stores a 4x4 float matrix as sixteen public fields plus a properties code derived from their
 * values. Loading from an array and reading from a stream both set all sixteen fields and then
 * recompute the code. Direct field writes leave the code stale until updateType is called.
 * Equality, hashing and serialization work on raw float bits in one fixed field order, and
 * toString prints the values as four lines.
 */
package app.matrix;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.NumberFormat;

public final class Matrix4f implements Externalizable, Cloneable {

    public float m00;
    public float m10;
    public float m20;
    public float m30;
    public float m01;
    public float m11;
    public float m21;
    public float m31;
    public float m02;
    public float m12;
    public float m22;
    public float m32;
    public float m03;
    public float m13;
    public float m23;
    public float m33;
    /**
     * Recomputed only by updateType; it is not serialized, compared or hashed.
     */
    public int properties;


	/**
	 * Sets the code by a fixed decision tree. If m30 or m31 is nonzero, the code is 0. When m32 is
	 * 0 and m33 is 1: the code is 30 if the upper-left 3x3 is identity and m03, m13 and m23 are
	 * zero, 26 if only those three differ, and 2 otherwise. In every other case, the code is 1 if
	 * m33 and the listed off-diagonal entries are zero, and 0 otherwise. An identity matrix gives
	 * 30; setting m03 to 5 gives 26.
	 */
	public final void updateType() {
        properties = (m30 == 0.0f && m31 == 0.0f)
        		? ((m32 == 0.0f && m33 == 1.0f)
        		? ((m00 == 1.0f && m10 == 0.0f && m20 == 0.0f && m01 == 0.0f && m11 == 1.0f && m21 == 0.0f && m02 == 0.0f && m12 == 0.0f && m22 == 1.0f)
        		?	((m03 == 0.0f && m13 == 0.0f && m23 == 0.0f) ? 30 : 26) : 2)
        		: (m10 == 0.0f && m20 == 0.0f && m01 == 0.0f && m21 == 0.0f && m02 == 0.0f && m12 == 0.0f && m03 == 0.0f && m13 == 0.0f && m33 == 0.0f ? 1 : 0))
        		: 0;
    }

    /**
     * Reads sixteen consecutive floats starting at off, so m must hold at least off+16 values. The
     * first four fill m00, m10, m20 and m30, which toString prints down its first column.
     */
    public void loadFromArray(float[] m, int off) {
        // Forces initialization of the memory access backend
        MemoryAccessFactory.INSTANCE.getClass();
        m00 = m[off];
        m10 = m[off + 1];
        m20 = m[off + 2];
        m30 = m[off + 3];
        m01 = m[off + 4];
        m11 = m[off + 5];
        m21 = m[off + 6];
        m31 = m[off + 7];
        m02 = m[off + 8];
        m12 = m[off + 9];
        m22 = m[off + 10];
        m32 = m[off + 11];
        m03 = m[off + 12];
        m13 = m[off + 13];
        m23 = m[off + 14];
        m33 = m[off + 15];
        updateType();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field, including properties, into a new instance; since all
        // fields are primitives, the copy shares nothing mutable.
        return super.clone();
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares float bit patterns, so a NaN equals an identical NaN while 0.0f and -0.0f
        // differ; properties is not compared.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Matrix4f))
            return false;
        final Matrix4f other = (Matrix4f) obj;
        if (Float.floatToIntBits(m00) != Float.floatToIntBits(other.m00))
            return false;
        if (Float.floatToIntBits(m10) != Float.floatToIntBits(other.m10))
            return false;
        if (Float.floatToIntBits(m20) != Float.floatToIntBits(other.m20))
            return false;
        if (Float.floatToIntBits(m30) != Float.floatToIntBits(other.m30))
            return false;
        if (Float.floatToIntBits(m01) != Float.floatToIntBits(other.m01))
            return false;
        if (Float.floatToIntBits(m11) != Float.floatToIntBits(other.m11))
            return false;
        if (Float.floatToIntBits(m21) != Float.floatToIntBits(other.m21))
            return false;
        if (Float.floatToIntBits(m31) != Float.floatToIntBits(other.m31))
            return false;
        if (Float.floatToIntBits(m02) != Float.floatToIntBits(other.m02))
            return false;
        if (Float.floatToIntBits(m12) != Float.floatToIntBits(other.m12))
            return false;
        if (Float.floatToIntBits(m22) != Float.floatToIntBits(other.m22))
            return false;
        if (Float.floatToIntBits(m32) != Float.floatToIntBits(other.m32))
            return false;
        if (Float.floatToIntBits(m03) != Float.floatToIntBits(other.m03))
            return false;
        if (Float.floatToIntBits(m13) != Float.floatToIntBits(other.m13))
            return false;
        if (Float.floatToIntBits(m23) != Float.floatToIntBits(other.m23))
            return false;
        if (Float.floatToIntBits(m33) != Float.floatToIntBits(other.m33))
            return false;
        return true;
    }

    /**
     * Folds the same sixteen bit patterns with a multiplier of 31, which keeps hashCode consistent
     * with equals.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Float.floatToIntBits(m00);
        result = prime * result + Float.floatToIntBits(m10);
        result = prime * result + Float.floatToIntBits(m20);
        result = prime * result + Float.floatToIntBits(m30);
        result = prime * result + Float.floatToIntBits(m01);
        result = prime * result + Float.floatToIntBits(m11);
        result = prime * result + Float.floatToIntBits(m21);
        result = prime * result + Float.floatToIntBits(m31);
        result = prime * result + Float.floatToIntBits(m02);
        result = prime * result + Float.floatToIntBits(m12);
        result = prime * result + Float.floatToIntBits(m22);
        result = prime * result + Float.floatToIntBits(m32);
        result = prime * result + Float.floatToIntBits(m03);
        result = prime * result + Float.floatToIntBits(m13);
        result = prime * result + Float.floatToIntBits(m23);
        result = prime * result + Float.floatToIntBits(m33);
        return result;
    }

    /**
     * Expects the sixteen floats in the order writeExternal writes them, and recomputes properties
     * instead of reading it. Externalizable restores through the public no-argument constructor,
     * which this class has by default.
     */
    public void readExternal(ObjectInput in) throws IOException {
        m00 = in.readFloat();
        m10 = in.readFloat();
        m20 = in.readFloat();
        m30 = in.readFloat();
        m01 = in.readFloat();
        m11 = in.readFloat();
        m21 = in.readFloat();
        m31 = in.readFloat();
        m02 = in.readFloat();
        m12 = in.readFloat();
        m22 = in.readFloat();
        m32 = in.readFloat();
        m03 = in.readFloat();
        m13 = in.readFloat();
        m23 = in.readFloat();
        m33 = in.readFloat();
        updateType();
    }

    /**
     * The first printed line holds m00, m01, m02 and m03, followed by one line each for the m1, m2
     * and m3 fields. Exponent signs are then rewritten.
     */
    public String toString() {
        final NumberFormat formatter = ModelFileSource.NUMBER_FORMAT;

        String str = new StringBuffer().append(ProjectWorkerCompanion.format(m00, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m01, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m02, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m03, formatter)).append("\n")
        		.append(ProjectWorkerCompanion.format(m10, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m11, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m12, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m13, formatter)).append("\n")
        		.append(ProjectWorkerCompanion.format(m20, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m21, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m22, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m23, formatter)).append("\n")
        		.append(ProjectWorkerCompanion.format(m30, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m31, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m32, formatter)).append(" ")
        		.append(ProjectWorkerCompanion.format(m33, formatter))
        		.append("\n").toString();

        StringBuffer res = new StringBuffer();
        // Holds the position of the latest 'E'. Starting at Integer.MIN_VALUE means i-1 can never
        // match before an 'E' has been seen.
        int eCnt = Integer.MIN_VALUE;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == 'E') {
                eCnt = i;
            } else if (c == ' ' && eCnt == i - 1) {
                // A space right after the exponent marker is replaced by '+'
                res.append('+');
                continue;
            } else if (Character.isDigit(c) && eCnt == i - 1) {
                res.append('+');
            }
            res.append(c);
        }
        return res.toString();
    }

    /**
     * Writes the sixteen fields in storage order, the same order in which loadFromArray reads
     * array slots; properties is not written.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeFloat(m00);
        out.writeFloat(m10);
        out.writeFloat(m20);
        out.writeFloat(m30);
        out.writeFloat(m01);
        out.writeFloat(m11);
        out.writeFloat(m21);
        out.writeFloat(m31);
        out.writeFloat(m02);
        out.writeFloat(m12);
        out.writeFloat(m22);
        out.writeFloat(m32);
        out.writeFloat(m03);
        out.writeFloat(m13);
        out.writeFloat(m23);
        out.writeFloat(m33);
    }
}
