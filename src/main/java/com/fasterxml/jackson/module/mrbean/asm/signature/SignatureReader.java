/*
 * Reads a generic signature string left to right and reports each part to a SignatureVisitor as a
 * series of callbacks. accept handles a whole class or method signature: first any formal type
 * parameters with their bounds, then either the parameter, return and exception types or the
 * superclass and interfaces. The recursive parseType reads each of those types, and acceptType
 * calls it directly for a single type. Every parseType call returns the offset just past what it
 * consumed, so callers chain calls along the string.
 */
package com.fasterxml.jackson.module.mrbean.asm.signature;

public class SignatureReader {
	private final String signature;

	/**
	 * Constructs a {@link SignatureReader} for the given signature.
	 * 
	 * @param signature
	 *            A <i>JavaTypeSignature</i>, a <i>ClassSignature</i>, or a
	 *            <i>MethodTypeSignature</i>, depending on what you want to read.
	 */
	public SignatureReader(final String signature) {
		this.signature = signature;
	}

	/**
	 * Reads one type starting at offset and returns the offset after it. For example,
	 * "Ljava/util/List<TE;>;" reports class type java/util/List, then type argument E through a
	 * child visitor, then visitEnd at the final ';'.
	 */
	private static int parseType(final String signature, int offset,
			final SignatureVisitor v) {
		char c;
		int start, end;
		boolean visited, inner;
		String name;

		switch (c = signature.charAt(offset++)) {
		case 'Z':
		case 'C':
		case 'B':
		case 'S':
		case 'I':
		case 'F':
		case 'J':
		case 'D':
		case 'V':
			v.visitBaseType(c);
			return offset;

		case '[':
			return parseType(signature, offset, v.visitArrayType());

		case 'T':
			end = signature.indexOf(';', offset);
			v.visitTypeVariable(signature.substring(offset, end));
			return end + 1;

		default:
			start = offset;
			visited = false;
			inner = false;
			for (;;) {
				switch (c = signature.charAt(offset++)) {
				case '.':
				case ';':
					// visited is true when '<' has already reported the name, so a '.' or ';'
					// after type arguments does not report it again. A '.' makes later names inner
					// class types, so "LA<TT;>.B;" reports A, then T, then inner class B.
					if (!visited) {
						name = signature.substring(start, offset - 1);
						if (inner) {
							v.visitInnerClassType(name);
						} else {
							v.visitClassType(name);
						}
					}
					if (c == ';') {
						v.visitEnd();
						return offset;
					}
					start = offset;
					visited = false;
					inner = true;
					break;

				case '<':
					name = signature.substring(start, offset - 1);
					if (inner) {
						v.visitInnerClassType(name);
					} else {
						v.visitClassType(name);
					}
					visited = true;
					// The closing '>' is left unconsumed here, and the outer loop reads it as an
					// ordinary character.
					LOOP: for (;;) {
						switch (c = signature.charAt(offset)) {
						case '>':
							break LOOP;
						case '*':
							++offset;
							v.visitTypeArgument();
							break;
						case '+':
						case '-':
							offset = parseType(signature, offset + 1,
									v.visitTypeArgument(c));
							break;
						default:
							offset = parseType(signature, offset,
									v.visitTypeArgument(SignatureVisitor.INSTANCEOF));
							break;
						}
					}
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Makes the given visitor visit the signature of this
	 * {@link SignatureReader}. This signature is the one specified in the constructor
	 * of this {@link SignatureReader}.
	 * 
	 * @param v
	 *            the visitor that must visit this signature.
	 */
	public void accept(final SignatureVisitor v) {
		String signature = this.signature;
		int pos = 0;
		char c;
		if (signature.charAt(0) == '<') {
			// Index 0 is '<' and every name has at least one character, so the colon search starts
			// at 2. pos stays one past each name's first character, which is why the name is taken
			// from pos - 1.
			pos = 2;
			do {
				int end = signature.indexOf(':', pos);
				v.visitFormalTypeParameter(signature.substring(pos - 1, end));
				pos = end + 1;
				c = signature.charAt(pos);
				// The class bound is optional; a second ':' right away means only interface bounds
				// follow.
				if (c == 'L' || c == '[' || c == 'T') {
					pos = parseType(signature, pos, v.visitClassBound());
				}
				while ((c = signature.charAt(pos++)) == ':') {
					pos = parseType(signature, pos, v.visitInterfaceBound());
				}
			} while (c != '>');
		}

		if (signature.charAt(pos) == '(') {
			pos++;
			while (signature.charAt(pos) != ')') {
				pos = parseType(signature, pos, v.visitParameterType());
			}
			pos = parseType(signature, pos + 1, v.visitReturnType());
			while (pos < signature.length()) {
				pos = parseType(signature, pos + 1, v.visitExceptionType());
			}
		} else {
			pos = parseType(signature, pos, v.visitSuperclass());
			while (pos < signature.length()) {
				pos = parseType(signature, pos, v.visitInterface());
			}
		}
	}

	public void acceptType(final SignatureVisitor v) {
		parseType(signature, 0, v);
	}
}
