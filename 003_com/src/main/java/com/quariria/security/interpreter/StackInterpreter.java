/*
 * Executes a small stack-based instruction set one opcode at a time: the caller feeds opcode
 * numbers into execute and reads outcomes back from the public fields result and objectResult.
 * Object and int values live in parallel 15-slot arrays indexed by the single counter stackTop, so
 * an int push and an object push each take the same slot position, and opcodes that pop one type
 * often null the object half of that position. Slots 9 to 14 sit in the same arrays, so an opcode
 * sequence must keep stackTop below 9 to leave the stored values intact. Opcode 2 must run before
 * opcodes 3 and 14, because readPointer starts at -1.
 */
package com.quariria.security.interpreter;

/**
 * Stack machine that runs one opcode per call. Each typed stack holds 15 slots;
 * slots 9 to 14 carry the constructor arguments and values stored by opcodes.
 */
public class StackInterpreter {
    /**
     * Pushed by opcodes 5 and 24; this class reads it but never assigns it, so the caller supplies
     * it before those opcodes run.
     */
    public Object objectValue;
    /**
     * Written by opcodes 3 and 17, which copy an object off the stack and then null the slot it
     * came from, so afterwards the value survives only here.
     */
    public Object objectResult;

    public long longValue;
    public long longAlt;

    public float floatValue;
    public float floatAlt;

    public double doubleValue;
    public double doubleAlt;

    /**
     * Output register for int reads and tests: opcodes 14, 21 and 25 copy an int into it, while
     * 16, 29, 34, 36 and 72 store 1 or 0 for a comparison; each later write replaces the earlier
     * one.
     */
    public int result;
    /**
     * Width that opcode 2 subtracts from stackTop and that opcode 10 pushes as an int; nothing in
     * this class assigns it, so it keeps the caller's value or 0.
     */
    public int frameSize;
    /**
     * Read cursor for opcodes 3 and 14, which read the slot it names and then advance it by one;
     * only opcode 2 moves it off its starting value of -1.
     */
    private int readPointer;
    /**
     * Index of the next free position, shared by every typed array, so slot k of objectStack and
     * slot k of intStack belong to the same stack position; pushes write at stackTop and then
     * increment, pops decrement first.
     */
    private int stackTop;

    /**
     * Object half of each stack position; popping opcodes mostly null the slot so stale references
     * are not kept, and slots 9 to 12 and 14 hold stored references.
     */
    private final Object[] objectStack;
    /**
     * Int half of each stack position; int pops only move stackTop and leave the old number in
     * place, and slot 13 holds the caller value from the five-argument constructor.
     */
    private final int[] intStack;
    private final long[] longStack;
    private final float[] floatStack;
    private final double[] doubleStack;

    /**
     * Places the single argument in object slot 9, which opcodes 1, 6, 18 and 35 push from.
     */
    public StackInterpreter(Object object) {
        objectStack = new Object[15];
        intStack = new int[15];
        longStack = new long[15];
        floatStack = new float[15];
        doubleStack = new double[15];
        objectStack[9] = object;
        stackTop = 0;
        // Until opcode 2 runs, opcode 3 or 14 would index slot -1 and throw
        // ArrayIndexOutOfBoundsException; the other constructors start the same way.
        readPointer = -1;
    }

    /**
     * Also fills object slot 10, which opcodes 4, 18, 64 and 90 push and opcode 70 replaces.
     */
    public StackInterpreter(Object object, Object alt) {
        objectStack = new Object[15];
        intStack = new int[15];
        longStack = new long[15];
        floatStack = new float[15];
        doubleStack = new double[15];
        objectStack[9] = object;
        objectStack[10] = alt;
        stackTop = 0;
        readPointer = -1;
    }

    /**
     * Fills slots 9 to 12. Opcodes 55, 61 and 64 push slot 11, and opcodes 56, 61, 65 and 90 push
     * slot 12.
     */
    public StackInterpreter(Object object, Object alt, Object hub, Object ctx) {
        objectStack = new Object[15];
        intStack = new int[15];
        longStack = new long[15];
        floatStack = new float[15];
        doubleStack = new double[15];
        objectStack[9] = object;
        objectStack[10] = alt;
        objectStack[11] = hub;
        objectStack[12] = ctx;
        stackTop = 0;
        readPointer = -1;
    }

    /**
     * Slot 12 keeps its default null here, so opcodes 56, 61, 65 and 90 push null when this
     * constructor was used.
     */
    public StackInterpreter(Object object, Object alt, Object hub) {
        objectStack = new Object[15];
        intStack = new int[15];
        longStack = new long[15];
        floatStack = new float[15];
        doubleStack = new double[15];
        objectStack[9] = object;
        objectStack[10] = alt;
        objectStack[11] = hub;
        stackTop = 0;
        readPointer = -1;
    }

    /**
     * The only constructor that sets int slot 13. Opcode 89 pushes that value; with the other
     * constructors it reads as 0.
     */
    public StackInterpreter(Object object, Object alt, Object hub, Object ctx, int caller) {
        objectStack = new Object[15];
        intStack = new int[15];
        longStack = new long[15];
        floatStack = new float[15];
        doubleStack = new double[15];
        objectStack[9] = object;
        objectStack[10] = alt;
        objectStack[11] = hub;
        objectStack[12] = ctx;
        intStack[13] = caller;
        stackTop = 0;
        readPointer = -1;
    }

    /**
     * Runs a single opcode. Returns 0 when the opcode is known, otherwise the opcode itself.
     */
    public int execute(int index) {
        // Opcode 0, negative numbers and numbers above 145 fall through to the final return.
        // Because opcode 0 also returns 0, the return value alone cannot tell it apart from a
        // known opcode.
        switch (index) {
            case 1:
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 2:
                // Drops frameSize positions at once and points readPointer at the lowest dropped
                // slot, so opcodes 3 and 14 can then read the dropped values upward. For example,
                // stackTop 5 with frameSize 3 leaves stackTop 2 and readPointer 2, and later reads
                // take slots 2, 3 and 4. If frameSize exceeds stackTop, both go negative and the
                // next slot access throws.
                stackTop -= frameSize;
                readPointer = stackTop;
                return 0;
            case 3:
                // Reads the object at readPointer and then advances; clearing the slot afterwards
                // means a second read of that frame position yields null.
                objectResult = objectStack[readPointer++];
                objectStack[readPointer - 1] = null;
                return 0;
            case 4:
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 5:
                objectStack[stackTop++] = objectValue;
                return 0;
            case 6:
                objectStack[stackTop++] = objectStack[9];
                // Java evaluates the left index, including stackTop++, before the right side, so
                // stackTop - 2 names the slot just written. From stackTop 0, slot 0 gets slot 9
                // and then slot 1 gets slot 0, leaving slot 9's value pushed twice.
                objectStack[stackTop++] = objectStack[stackTop - 2];
                return 0;
            case 7:
                // Constant pushes like this one write only the int array; the object slot at that
                // position keeps whatever it held.
                intStack[stackTop++] = 2;
                return 0;
            case 8:
                stackTop--;
                // Computes the remainder into the lower slot, then pops that slot as well and
                // nulls its object half, so two positions go and the remainder is left just above
                // the new top. A zero divisor throws ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 9:
                return 0;
            case 10:
                intStack[stackTop++] = frameSize;
                return 0;
            case 11:
                intStack[stackTop++] = 103;
                // Adds 103 to the top int and then duplicates the sum by copying from just below
                // the incremented stackTop, so a top of 5 becomes 108, 108. Opcodes 26, 28, 115,
                // 130, 132, 134, 137 and 143 repeat this add-then-duplicate pattern with other
                // constants.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 12:
                intStack[stackTop++] = 128;
                return 0;
            case 13:
                stackTop--;
                // Java's remainder takes the sign of the dividend: 7 % 3 is 1 and -7 % 3 is -1. A
                // zero divisor throws ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] % intStack[stackTop];
                return 0;
            case 14:
                // Unlike opcode 3, the slot is left unchanged after reading.
                result = intStack[readPointer++];
                return 0;
            case 15:
                intStack[stackTop++] = 2;
                // Replaces the top with its remainder by 2, which is 0, 1 or -1 depending on
                // parity and sign.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 16:
                // Stores 1 when the popped int is zero; opcode 29 stores the inverse. The object
                // half of the popped slot is not cleared.
                result = (intStack[stackTop - 1] == 0) ? 1 : 0;
                stackTop--;
                return 0;
            case 17:
                // Copies the top object out and nulls its slot but leaves stackTop unchanged, so
                // the position stays occupied, now holding null.
                objectResult = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            case 18:
                objectStack[stackTop++] = objectStack[9];
                objectStack[stackTop++] = objectStack[10];
                return 0;
            case 19:
                objectStack[stackTop++] = null;
                return 0;
            case 20:
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 21:
                result = intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 22:
                intStack[stackTop++] = 16;
                return 0;
            case 23:
                intStack[stackTop++] = 45;
                return 0;
            case 24:
                // Nulls every occupied object slot from the top down to 0 before resetting
                // stackTop, so no dropped references are kept; int slots keep their old numbers.
                // The stack then holds only objectValue, at slot 0.
                int n = stackTop - 1;
                while (n >= 0) {
                    objectStack[n] = null;
                    n--;
                }
                stackTop = 0;
                objectStack[stackTop++] = objectValue;
                return 0;
            case 25:
                // Peeks at the top int without popping, unlike opcode 21.
                result = intStack[stackTop - 1];
                return 0;
            case 26:
                intStack[stackTop++] = 3;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 27: {
                Object array = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // The top object must be an int[]: any other type fails the cast with
                // ClassCastException, and null throws NullPointerException on length. The length
                // goes into the int half of the same slot, and the following pop leaves it just
                // above the new top.
                intStack[stackTop - 1] = ((int[]) array).length;
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            }
            case 28:
                intStack[stackTop++] = 23;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 29:
                result = (intStack[stackTop - 1] != 0) ? 1 : 0;
                stackTop--;
                return 0;
            case 30:
                intStack[stackTop++] = 0;
                return 0;
            case 31:
                intStack[stackTop++] = 1;
                return 0;
            case 32:
                intStack[stackTop++] = 24;
                return 0;
            case 33:
                intStack[stackTop++] = 56;
                return 0;
            case 34:
                // A null test that also pops; opcode 72 stores the opposite answer.
                result = (objectStack[stackTop - 1] == null) ? 1 : 0;
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 35:
                objectStack[stackTop++] = null;
                objectStack[stackTop++] = objectStack[9];
                return 0;
            case 36:
                // Compares the top two references with !=, which tests identity rather than
                // equals(). Both slots are then nulled and popped.
                result = (objectStack[stackTop - 1] != objectStack[stackTop - 1 - 1]) ? 1 : 0;
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1 - 1] = null;
                stackTop--;
                stackTop--;
                return 0;
            case 37:
                // Duplicates the top object, relying on the same index evaluation order as opcode
                // 6.
                objectStack[stackTop++] = objectStack[stackTop - 2];
                return 0;
            case 38:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                // Pushes 2 and 2 and reduces them to 2 % 2, so the net effect is a single pushed
                // 0.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 39:
                intStack[stackTop++] = 95;
                return 0;
            case 40:
                // Adds the top two ints, wrapping on overflow, so Integer.MAX_VALUE plus 1 gives
                // Integer.MIN_VALUE.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 41:
                // Duplicates the top int and reduces the copy mod 128, keeping the original below
                // it: a top of 300 becomes 300, 44, and a top of -5 becomes -5, -5.
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 42:
                intStack[stackTop++] = 98;
                return 0;
            case 43:
                intStack[stackTop++] = 0;
                return 0;
            case 44:
                stackTop--;
                // Integer division truncates toward zero, so 7 / 2 is 3 and -7 / 2 is -3.
                // Integer.MIN_VALUE / -1 wraps to Integer.MIN_VALUE, and a zero divisor throws
                // ArithmeticException.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                return 0;
            case 45:
                intStack[stackTop++] = 91;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 46:
                intStack[stackTop++] = intStack[stackTop - 2];
                return 0;
            case 47:
                intStack[stackTop++] = 3;
                intStack[stackTop++] = 3;
                return 0;
            case 48:
                intStack[stackTop++] = 67;
                return 0;
            case 49:
                objectStack[stackTop++] = null;
                intStack[stackTop - 1] = ((int[]) objectStack[stackTop - 1]).length;
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 50:
                intStack[stackTop++] = 15;
                return 0;
            case 51:
                intStack[stackTop++] = 69;
                return 0;
            case 52:
                intStack[stackTop++] = 80;
                return 0;
            case 53:
                intStack[stackTop++] = 92;
                return 0;
            case 54:
                intStack[stackTop++] = 20;
                return 0;
            case 55:
                objectStack[stackTop++] = objectStack[11];
                return 0;
            case 56:
                objectStack[stackTop++] = objectStack[12];
                intStack[stackTop++] = 1;
                return 0;
            case 57:
                intStack[stackTop++] = 7;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 58:
                intStack[stackTop++] = intStack[stackTop - 2];
                intStack[stackTop++] = 128;
                return 0;
            case 59:
                intStack[stackTop++] = 119;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 60:
                intStack[stackTop++] = 128;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] % intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 61:
                // Pushes slot 11, slot 12 and an int 0, so stackTop grows by three.
                objectStack[stackTop++] = objectStack[11];
                objectStack[stackTop++] = objectStack[12];
                intStack[stackTop++] = 0;
                return 0;
            case 62:
                intStack[stackTop++] = 58;
                return 0;
            case 63:
                intStack[stackTop++] = 71;
                return 0;
            case 64:
                objectStack[stackTop++] = objectStack[10];
                objectStack[stackTop++] = objectStack[11];
                return 0;
            case 65:
                objectStack[stackTop++] = objectStack[12];
                intStack[stackTop++] = 2;
                return 0;
            case 66:
                intStack[stackTop++] = 73;
                return 0;
            case 67:
                intStack[stackTop++] = 107;
                return 0;
            case 68:
                intStack[stackTop++] = 29;
                intStack[stackTop++] = 0;
                return 0;
            case 69:
                stackTop--;
                // The same division as opcode 44, after which the quotient's position is popped
                // too and its object half nulled, so two positions are removed.
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 70:
                // Pops the top object into slot 10, replacing the second constructor argument for
                // later opcodes 4, 18, 64 and 90.
                objectStack[10] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 71:
                // Arithmetic right shift keeps the sign, so -8 >> 1 is -4. Java uses only the low
                // five bits of the count, so a count of 33 shifts by 1.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] >> intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 72:
                result = (objectStack[stackTop - 1] != null) ? 1 : 0;
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 73: {
                // Swaps the two top objects while the int halves stay put. The interim null writes
                // are overwritten at once, so only the exchange remains.
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = null;
                objectStack[stackTop - 1 - 1] = top;
                return 0;
            }
            case 74: {
                // With a below b on top, the first three lines insert a copy of b under a, giving
                // b a b, and the last three swap the top pair, giving b b a; stackTop grows by
                // one.
                objectStack[stackTop++] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = objectStack[stackTop - 1 - 2];
                objectStack[stackTop - 1 - 2] = objectStack[stackTop - 1];
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = top;
                return 0;
            }
            case 75:
                // Moves the object in the lower slot up one and the int in the upper slot down
                // one, so an object followed by an int becomes that int followed by that object.
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = null;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1];
                return 0;
            case 76: {
                // Array store: from lowest to highest, the three top positions must hold an
                // Object[] reference, an int index and an object value. The store can throw
                // NullPointerException, ClassCastException, ArrayIndexOutOfBoundsException or
                // ArrayStoreException, and in each case stackTop has already dropped by three.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[intStack[stackTop + 1]] = value;
                // After the store this opcode pushes an int 44, so it leaves one position where
                // opcode 86 leaves none.
                intStack[stackTop++] = 44;
                return 0;
            }
            case 77:
                intStack[stackTop++] = 29;
                return 0;
            case 78: {
                stackTop--;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Byte array load, with the reference below the index. The loaded byte is
                // sign-extended, so a stored 0xF0 reads as -16, and the result takes the
                // reference's position with its object half cleared.
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                return 0;
            }
            case 79:
                // Narrows the top int to its low eight bits with sign, so 200 becomes -56 and 300
                // becomes 44.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            case 80: {
                intStack[stackTop++] = 22;
                stackTop--;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                // Pushing 22 and popping it straight back makes it the index, so this reads
                // element 22 of the byte array on top.
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                return 0;
            }
            case 81:
                intStack[stackTop++] = 34;
                return 0;
            case 82:
                intStack[stackTop++] = 7;
                return 0;
            case 83: {
                stackTop--;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                // The loaded value is already within byte range, so this cast leaves it unchanged.
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            }
            case 84:
                intStack[stackTop++] = 5;
                return 0;
            case 85:
                // Duplicates the top object and pushes an int 0 above the copy.
                objectStack[stackTop++] = objectStack[stackTop - 1 - 1];
                intStack[stackTop++] = 0;
                return 0;
            case 86: {
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[intStack[stackTop + 1]] = value;
                return 0;
            }
            case 87: {
                // Pushes null and swaps it under the old top, so a becomes null a.
                objectStack[stackTop++] = null;
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = null;
                objectStack[stackTop - 1 - 1] = top;
                return 0;
            }
            case 88:
                // Pops the top object into slot 14, which opcode 107 pushes back.
                objectStack[14] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 89:
                // Pushes int slot 13, which only the five-argument constructor sets.
                intStack[stackTop++] = intStack[13];
                return 0;
            case 90:
                objectStack[stackTop++] = objectStack[10];
                objectStack[stackTop++] = objectStack[12];
                return 0;
            case 91: {
                // With a below b, b ends up in the lower slot and the top position is cleared and
                // popped, so a b becomes b.
                objectStack[stackTop - 1 - 1] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = null;
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = top;
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            }
            case 92: {
                // Pushes index 0 and moves it under the value as opcode 75 does, then stores. With
                // an array below a value, the value goes into element 0 and all three positions
                // are consumed.
                intStack[stackTop++] = 0;
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = null;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1];
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[intStack[stackTop + 1]] = value;
                return 0;
            }
            case 93: {
                stackTop--;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                // After the byte load, pushes an int 1 above the loaded value.
                intStack[stackTop++] = 1;
                return 0;
            }
            case 94:
                // Subtracts the top from the int below it, wrapping on overflow, so 5, 3 becomes
                // 2.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] - intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 95:
                intStack[stackTop++] = 35;
                return 0;
            case 96:
                intStack[stackTop++] = 22;
                return 0;
            case 97:
                intStack[stackTop++] = 3;
                return 0;
            case 98:
                // Inserts a copy of the top object beneath the one below it: a b becomes b a b.
                objectStack[stackTop++] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = objectStack[stackTop - 1 - 2];
                objectStack[stackTop - 1 - 2] = objectStack[stackTop - 1];
                return 0;
            case 99: {
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[intStack[stackTop + 1]] = value;
                // After the store, repeats opcode 74's rearrangement on the two objects now on
                // top, so x y becomes y y x.
                objectStack[stackTop++] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = objectStack[stackTop - 1 - 2];
                objectStack[stackTop - 1 - 2] = objectStack[stackTop - 1];
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = top;
                return 0;
            }
            case 100: {
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[intStack[stackTop + 1]] = value;
                // After the store, take x and y as the two top objects and i as the int half of
                // x's slot. These moves leave objects y, y, null and ints i, i, i in the three top
                // positions, with stackTop one higher than after the store.
                objectStack[stackTop++] = objectStack[stackTop - 2];
                objectStack[stackTop - 2] = null;
                intStack[stackTop - 2] = intStack[stackTop - 3];
                objectStack[stackTop - 3] = objectStack[stackTop - 1];
                intStack[stackTop - 1] = intStack[stackTop - 2];
                objectStack[stackTop - 2] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                return 0;
            }
            case 101: {
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = null;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1];
                // Applies opcode 75's object and int exchange first, so a stack holding array,
                // value, index is stored as though it held array, index, value.
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[intStack[stackTop + 1]] = value;
                return 0;
            }
            case 102:
                intStack[stackTop++] = 44;
                return 0;
            case 103: {
                intStack[stackTop++] = 20;
                stackTop--;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                // Reads element 20 and negates it, so a byte of -16 gives 16; since a byte is at
                // least -128, the negation cannot overflow.
                intStack[stackTop - 1] = -intStack[stackTop - 1];
                return 0;
            }
            case 104: {
                intStack[stackTop++] = 22;
                stackTop--;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                intStack[stackTop - 1] = (byte) intStack[stackTop - 1];
                return 0;
            }
            case 105: {
                stackTop -= 3;
                Object array = objectStack[stackTop];
                objectStack[stackTop] = null;
                Object[] elements = (Object[]) array;
                Object value = objectStack[stackTop + 2];
                objectStack[stackTop + 2] = null;
                elements[intStack[stackTop + 1]] = value;
                // After the store, duplicates the object now on top.
                objectStack[stackTop++] = objectStack[stackTop - 2];
                return 0;
            }
            case 106:
                // Moves the top object beneath the next two, so a b c becomes c a b; the spare
                // copy made above the old top is cleared and popped.
                objectStack[stackTop++] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = objectStack[stackTop - 1 - 2];
                objectStack[stackTop - 1 - 2] = objectStack[stackTop - 1 - 3];
                objectStack[stackTop - 1 - 3] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 107:
                objectStack[stackTop++] = objectStack[14];
                return 0;
            case 108: {
                // Swaps the top two objects, then pushes index 0 and moves it under the new top.
                // The result is that a below b becomes b, 0, a, the layout opcode 86 stores as
                // b[0] = a.
                Object top = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = null;
                objectStack[stackTop - 1 - 1] = top;
                intStack[stackTop++] = 0;
                objectStack[stackTop - 1] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = null;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1];
                return 0;
            }
            case 109:
                intStack[stackTop++] = 18;
                return 0;
            case 110: {
                stackTop--;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                intStack[stackTop++] = 1;
                // Subtracts 1 from the loaded byte, so a byte of -128 gives -129, which lies
                // outside byte range.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] - intStack[stackTop - 1];
                stackTop--;
                return 0;
            }
            case 111: {
                intStack[stackTop++] = 5;
                stackTop--;
                Object bytes = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                intStack[stackTop - 1] = ((byte[]) bytes)[intStack[stackTop]];
                return 0;
            }
            case 112:
                intStack[stackTop++] = 31;
                return 0;
            case 113:
                // The same moves as opcode 106 without dropping the copy, so a b c becomes c a b
                // c.
                objectStack[stackTop++] = objectStack[stackTop - 1 - 1];
                objectStack[stackTop - 1 - 1] = objectStack[stackTop - 1 - 2];
                objectStack[stackTop - 1 - 2] = objectStack[stackTop - 1 - 3];
                objectStack[stackTop - 1 - 3] = objectStack[stackTop - 1];
                return 0;
            case 114:
                objectStack[stackTop - 1] = null;
                stackTop--;
                // Replaces the top object with null while keeping the position.
                objectStack[stackTop++] = null;
                return 0;
            case 115:
                intStack[stackTop++] = 105;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 116:
                intStack[stackTop++] = 9;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 117:
                intStack[stackTop++] = 5;
                return 0;
            case 118:
                // Int multiplication wraps on overflow, so 65536 * 65536 gives 0.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] * intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 119:
                intStack[stackTop++] = 97;
                return 0;
            case 120:
                // Adds the top two ints and duplicates the sum, so 4, 6 becomes 10, 10.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 121:
                intStack[stackTop++] = 36;
                return 0;
            case 122:
                intStack[stackTop++] = 3;
                return 0;
            case 123:
                intStack[stackTop++] = 59;
                return 0;
            case 124:
                intStack[stackTop++] = 39;
                return 0;
            case 125:
                intStack[stackTop++] = 41;
                return 0;
            case 126:
                objectStack[11] = objectStack[stackTop - 1];
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 127:
                objectStack[stackTop - 1] = null;
                stackTop--;
                // Nulls and pops the top object, then pushes an int 0 into the same position.
                intStack[stackTop++] = 0;
                return 0;
            case 128:
                intStack[stackTop++] = 2;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] % intStack[stackTop - 1];
                stackTop--;
                // After the remainder, the result's position is popped and its object half nulled,
                // so the net effect is to drop the top int.
                objectStack[stackTop - 1] = null;
                stackTop--;
                return 0;
            case 129:
                intStack[stackTop++] = 2;
                intStack[stackTop++] = 2;
                return 0;
            case 130:
                intStack[stackTop++] = 89;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 131:
                intStack[stackTop++] = 3;
                intStack[stackTop++] = 3;
                // Pushes 3 and 3 and multiplies them, a net single push of 9.
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] * intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 132:
                intStack[stackTop++] = 25;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 133:
                intStack[stackTop++] = 33;
                return 0;
            case 134:
                intStack[stackTop++] = 71;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 135:
                intStack[stackTop++] = 45;
                intStack[stackTop++] = 0;
                return 0;
            case 136:
                intStack[stackTop++] = 63;
                return 0;
            case 137:
                intStack[stackTop++] = 53;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 138:
                intStack[stackTop++] = 16;
                intStack[stackTop++] = 0;
                return 0;
            case 139:
                intStack[stackTop++] = 54;
                return 0;
            case 140:
                intStack[stackTop++] = 79;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                return 0;
            case 141:
                intStack[stackTop++] = 11;
                return 0;
            case 142:
                intStack[stackTop++] = 0;
                stackTop--;
                intStack[stackTop - 1] = intStack[stackTop - 1] / intStack[stackTop];
                stackTop--;
                objectStack[stackTop] = null;
                return 0;
            case 143:
                intStack[stackTop++] = 113;
                intStack[stackTop - 1 - 1] = intStack[stackTop - 1 - 1] + intStack[stackTop - 1];
                stackTop--;
                intStack[stackTop++] = intStack[stackTop - 1 - 1];
                return 0;
            case 144:
                intStack[stackTop++] = 47;
                return 0;
            case 145:
                intStack[stackTop++] = 43;
                return 0;
        }
        // Reached only for unmatched opcodes, none of which change any state.
        return index;
    }
}
