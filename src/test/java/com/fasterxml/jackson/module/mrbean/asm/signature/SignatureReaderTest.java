/*
 * Checks that reading a generic signature with SignatureReader and writing each visit back through
 * SignatureWriter yields the same string. roundTrip feeds a fresh writer either a whole class or
 * method signature through accept, or a lone type signature through acceptType. The three cases
 * cover bounded type parameters, wildcards, arrays, throws clauses and inner types.
 */
package com.fasterxml.jackson.module.mrbean.asm.signature;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The copied SignatureReader drives mrbean's SignatureVisitor; SignatureWriter rebuilds what it visits. */
public class SignatureReaderTest {

    private static String roundTrip(String signature, boolean typeOnly) {
        SignatureWriter writer = new SignatureWriter();
        SignatureReader reader = new SignatureReader(signature);
        // A field's type has no formal parameters, superclass or method parts, so it goes through
        // acceptType.
        if (typeOnly) {
            reader.acceptType(writer);
        } else {
            reader.accept(writer);
        }
        return writer.toString();
    }

    @Test
    public void readsClassMethodAndFieldSignatures() {
        String classSignature = "<K:Ljava/lang/Object;V::Ljava/lang/Comparable<TV;>;>Ljava/util/AbstractMap<TK;TV;>;Ljava/io/Serializable;";
        String methodSignature = "<T:Ljava/lang/Object;>(Ljava/util/List<+TT;>;[I)Ljava/util/Map<TT;*>;^Ljava/io/IOException;";
        // Covers an inner class of a parameterized outer type, where .Entry follows the outer
        // type's arguments, and a nested lower-bounded wildcard.
        String fieldType = "Ljava/util/Map<Ljava/lang/String;Ljava/util/List<-Ljava/lang/Integer;>;>.Entry<TK;>;";

        assertEquals(classSignature, roundTrip(classSignature, false));
        assertEquals(methodSignature, roundTrip(methodSignature, false));
        assertEquals(fieldType, roundTrip(fieldType, true));
    }
}
