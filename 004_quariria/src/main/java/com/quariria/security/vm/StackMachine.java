/*
 * Runs one opcode per call of execute against five parallel slot arrays, one per value type, all
 * indexed by the single shared stackTop, so a push of any type claims the same position in every
 * array. A caller puts arguments into object slots 9 to 12, and int slot 13, through a
 * constructor. It sets the public input fields, calls execute repeatedly and reads compareResult
 * and the result fields. Opcode 2 is the only opcode that gives readIndex a start position, so it
 * has to run before the frame readers 3, 7 and 16. Object positions are nulled as they are popped
 * or moved, so stale references are not left in the array.
 */
package com.quariria.security.vm;

/**
 * Interpreter for a small stack machine. Each opcode works on typed operand slots that share
 * one stack pointer; slots 9 to 16 of the object and int slots also serve as local variables.
 */
public class StackMachine {

    /**
     * Next free operand position, shared by every slot array: a push writes at stackTop and then
     * increments, and a pop decrements first. A depth of 9 or more reaches the local-variable
     * slots, and index 17 is past the end of every array.
     */
    private int stackTop;
    /**
     * Cursor for reading, bottom to top, a frame that opcode 2 has dropped. It starts at -1, and
     * opcodes 3, 7 and 16 each advance it by one.
     */
    private int readIndex;

    /**
     * 0x11 gives 17 entries, indices 0 to 16. Index 13 also serves as an int local: the
     * five-argument constructor fills it and opcode 89 pushes it.
     */
    private final int[] intSlots = new int[0x11];
    /**
     * Read by opcodes 2 and 12 and never assigned in this class. At its default of 0, opcode 2
     * drops nothing and sets readIndex to the current stackTop.
     */
    public int frameSize;
    /**
     * Int output of the test opcodes: 1 or 0 from the null, zero and identity checks (18, 28, 35,
     * 37, 68), or a raw int taken by 16 (frame read), 21 (pop) or 25 (peek).
     */
    public int compareResult;

    /**
     * Written only by opcode 6 and read back by opcode 7 through readIndex.
     */
    private final long[] longSlots = new long[0x11];
    /**
     * Pushed onto the long slots by opcode 6.
     */
    public long longInput;
    /**
     * Filled by opcode 7 from the frame position at readIndex.
     */
    public long longResult;

    /**
     * Written by 63, 64 and 120. The compare opcodes 64 and 120 leave their -1, 0 or 1 in intSlots
     * at the same position, not here.
     */
    private final float[] floatSlots = new float[0x11];
    /**
     * Pushed by opcode 63.
     */
    public float floatInput;
    public float floatResult;

    private final double[] doubleSlots = new double[0x11];
    public double doubleInput;
    public double doubleResult;

    /**
     * Positions 0 to 8 serve as the operand stack and 9 to 16 as locals. Locals 9 to 12 come from
     * the constructors; store opcodes write 10 (61, 119, 130), 11 (126), 14 (89), 15 (79, 85) and
     * 16 (66, 122).
     */
    private final Object[] objectSlots = new Object[0x11];
    /**
     * Pushed by opcode 5, and by opcode 24 after it empties the stack.
     */
    public Object objectInput;
    /**
     * Set by opcode 3 from the frame and by opcode 19 from the stack top.
     */
    public Object objectResult;

    /**
     * Stores the two arguments as locals 9 and 10 and starts with an empty stack. readIndex is -1
     * because no frame has been dropped yet.
     */
    public StackMachine(Object o, Object o2) {
        objectSlots[9] = o;
        objectSlots[10] = o2;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Only local 9 is set, so locals 10 to 12 stay null and opcodes such as 4, 48 or 49 push null.
     */
    public StackMachine(Object o) {
        objectSlots[9] = o;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Fills locals 9 to 12, the full set that 48, 49, 50, 56 and 90 push.
     */
    public StackMachine(Object o, Object o2, Object o3, Object o4) {
        objectSlots[9] = o;
        objectSlots[10] = o2;
        objectSlots[11] = o3;
        objectSlots[12] = o4;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Like the four-argument form, but also seeds int local 13, which opcode 89 pushes after
     * storing into local 14.
     */
    public StackMachine(Object o, Object o2, Object o3, Object o4, int i) {
        objectSlots[9] = o;
        objectSlots[10] = o2;
        objectSlots[11] = o3;
        objectSlots[12] = o4;
        intSlots[13] = i;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Fills locals 9 to 11, so local 12, pushed by 50 and 90, stays null.
     */
    public StackMachine(Object o, Object o2, Object o3) {
        objectSlots[9] = o;
        objectSlots[10] = o2;
        objectSlots[11] = o3;
        stackTop = 0;
        readIndex = -1;
    }

    /**
     * Runs one opcode. Returns 0 when the opcode was handled, otherwise the opcode itself.
     */
    public int execute(int instruction) {
        // Each case is a fixed chain of primitive steps, and many fuse a constant push with the
        // binary op that consumes it. Binary int ops decrement stackTop and then combine positions
        // stackTop-1 and stackTop into stackTop-1.
        switch (instruction) {
            case 1:
                // Pushes local 9 without clearing it, so the local and the stack share the same
                // reference.
                objectSlots[stackTop++] = objectSlots[9];
                break;
            case 2:
                // Drops frameSize positions without nulling them and points readIndex at the
                // lowest, so 3, 7 and 16 then read the dropped values bottom to top. With stackTop
                // 5 and frameSize 3, stackTop becomes 2 and the reads hit positions 2, 3 and 4.
                stackTop -= frameSize;
                readIndex = stackTop;
                break;
            case 3:
                // Works only because opcode 2 lowered stackTop without clearing. The read nulls
                // the slot so the frame reference is not kept.
                objectResult = objectSlots[readIndex];
                objectSlots[readIndex++] = null;
                break;
            case 4:
                objectSlots[stackTop++] = objectSlots[10];
                break;
            case 5:
                objectSlots[stackTop++] = objectInput;
                break;
            case 6:
                longSlots[stackTop++] = longInput;
                break;
            case 7:
                // Shares the cursor with 3 and 16, so a frame that mixes types is read in order,
                // with the opcode for each position's type.
                longResult = longSlots[readIndex++];
                break;
            case 8:
                // Constant pushes write only intSlots. The object entry at that position keeps
                // whatever it held, which later object pops at that depth will see.
                intSlots[stackTop++] = 2;
                break;
            case 9:
                // Push 2 and take the remainder, so the top becomes top % 2. For example 7 gives 1
                // and -7 gives -1, since Java's % keeps the dividend's sign.
                intSlots[stackTop++] = 2;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] % intSlots[stackTop];
                break;
            case 10:
                // Pops one position and nulls its object entry, discarding it.
                stackTop -= 1;
                objectSlots[stackTop] = null;
                break;
            case 11:
                // Changes no state but still counts as handled.
                break;
            case 12:
                // Pushes frameSize as an int, the same count opcode 2 drops.
                intSlots[stackTop++] = frameSize;
                break;
            case 13:
                intSlots[stackTop++] = 91;
                break;
            case 14:
                stackTop -= 1;
                // Int addition wraps on overflow, as all int arithmetic here does.
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                break;
            case 15:
                // The left index stackTop++ is evaluated before the right side, so stackTop - 2
                // reads the old top. This duplicates the top int, and 128 is then pushed above it:
                // x becomes x, x, 128.
                intSlots[stackTop++] = intSlots[stackTop - 2];
                intSlots[stackTop++] = 128;
                break;
            case 16:
                // Reads the next frame position as an int, sharing the cursor with opcodes 3 and
                // 7.
                compareResult = intSlots[readIndex++];
                break;
            case 17:
                stackTop -= 1;
                // Takes the remainder of the two top ints with no constant, leaving one result;
                // depth drops by one.
                intSlots[stackTop - 1] = intSlots[stackTop - 1] % intSlots[stackTop];
                break;
            case 18:
                stackTop -= 1;
                // Pops an int and sets compareResult to 1 exactly when it was zero; 28 is the
                // inverse.
                compareResult = intSlots[stackTop] == 0 ? 1 : 0;
                break;
            case 19: {
                // Copies the top object to objectResult and nulls the slot, but stackTop is
                // unchanged, so the position still counts as occupied and now holds null.
                Object value = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                objectResult = value;
                break;
            }
            case 20:
                objectSlots[stackTop++] = null;
                break;
            case 21:
                // Pops the top int into compareResult, while 25 reads the same value without
                // popping.
                compareResult = intSlots[--stackTop];
                break;
            case 22:
                intSlots[stackTop++] = 66;
                break;
            case 23:
                intSlots[stackTop++] = 5;
                break;
            case 24:
                // Nulls every object position below stackTop, resets to empty and pushes
                // objectInput, leaving a depth of one. Positions at or above the old stackTop are
                // left as they were.
                for (int i = stackTop - 1; i >= 0; i--) {
                    objectSlots[i] = null;
                }
                stackTop = 0;
                objectSlots[stackTop++] = objectInput;
                break;
            case 25:
                compareResult = intSlots[stackTop - 1];
                break;
            case 26:
                // Adds 35 to the top and duplicates the sum, a net depth of +1: 10 becomes 45, 45.
                // Cases 31, 41, 42, 57 and 134 follow the same shape with other constants.
                intSlots[stackTop++] = 35;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                intSlots[stackTop++] = intSlots[stackTop - 2];
                break;
            case 27:
                // Top becomes top % 128: 300 gives 44, while -5 stays -5 because the sign follows
                // the dividend.
                intSlots[stackTop++] = 128;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] % intSlots[stackTop];
                break;
            case 28:
                stackTop -= 1;
                // Pops an int and sets compareResult to 1 when it was non-zero.
                compareResult = intSlots[stackTop] != 0 ? 1 : 0;
                break;
            case 29:
                intSlots[stackTop++] = 10;
                break;
            case 30:
                intSlots[stackTop++] = 0;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] / intSlots[stackTop];
                break;
            case 31:
                intSlots[stackTop++] = 65;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                intSlots[stackTop++] = intSlots[stackTop - 2];
                break;
            case 32:
                intSlots[stackTop++] = 128;
                break;
            case 33:
                intSlots[stackTop++] = 1;
                break;
            case 34:
                intSlots[stackTop++] = 0;
                break;
            case 35: {
                // Pops an object and sets compareResult to 1 when it was null; 68 gives the
                // opposite.
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                compareResult = (value == null) ? 1 : 0;
                break;
            }
            case 36:
                objectSlots[stackTop++] = null;
                // Pushes null and then local 9, two positions in that order.
                objectSlots[stackTop++] = objectSlots[9];
                break;
            case 37: {
                // Pops two objects and compares them by reference, not equals, so compareResult is
                // 1 when they are distinct instances even if equal in content.
                stackTop -= 2;
                Object first = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                Object second = objectSlots[stackTop + 1];
                objectSlots[stackTop + 1] = null;
                compareResult = (first != second) ? 1 : 0;
                break;
            }
            case 38:
                objectSlots[stackTop++] = objectSlots[9];
                // Same index order as case 15: the right side reads the just-pushed local 9,
                // leaving two copies of it.
                objectSlots[stackTop++] = objectSlots[stackTop - 2];
                break;
            case 39:
                // The remainder goes into the position that the second decrement then releases, so
                // the net effect pops two positions and nulls the object entry of the lower one.
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] % intSlots[stackTop];
                stackTop -= 1;
                objectSlots[stackTop] = null;
                break;
            case 40:
                // Two constant pushes, a depth of +2.
                intSlots[stackTop++] = 2;
                intSlots[stackTop++] = 2;
                break;
            case 41:
                intSlots[stackTop++] = 27;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                intSlots[stackTop++] = intSlots[stackTop - 2];
                break;
            case 42:
                // Adds 23 and duplicates: x becomes x+23, x+23.
                intSlots[stackTop++] = 23;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                intSlots[stackTop++] = intSlots[stackTop - 2];
                break;
            case 43:
                intSlots[stackTop++] = 111;
                break;
            case 44:
                intSlots[stackTop++] = 40;
                break;
            case 45:
                intSlots[stackTop++] = 88;
                break;
            case 46:
                intSlots[stackTop++] = 63;
                break;
            case 47:
                intSlots[stackTop++] = 11;
                break;
            case 48:
                // Pushes locals 9 then 10, so local 10 ends on top.
                objectSlots[stackTop++] = objectSlots[9];
                objectSlots[stackTop++] = objectSlots[10];
                break;
            case 49:
                objectSlots[stackTop++] = objectSlots[11];
                break;
            case 50:
                objectSlots[stackTop++] = objectSlots[12];
                break;
            case 51:
                // Adds 93 to the top without duplicating; depth is unchanged. Cases 59, 143, 145,
                // 146 and 148 do the same with other constants.
                intSlots[stackTop++] = 93;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                break;
            case 52:
                // Duplicates the top int, since the right index is evaluated after the increment.
                intSlots[stackTop++] = intSlots[stackTop - 2];
                break;
            case 53:
                intSlots[stackTop++] = 115;
                break;
            case 54:
                intSlots[stackTop++] = 73;
                // Pushes 73 and then 0, a depth of +2; case 58 has the same shape with 38.
                intSlots[stackTop++] = 0;
                break;
            case 55:
                stackTop -= 1;
                // Integer division truncates toward zero, so -7 / 2 gives -3.
                intSlots[stackTop - 1] = intSlots[stackTop - 1] / intSlots[stackTop];
                break;
            case 56:
                objectSlots[stackTop++] = objectSlots[9];
                objectSlots[stackTop++] = objectSlots[10];
                // Pushes locals 9, 10 and 11, leaving local 11 on top.
                objectSlots[stackTop++] = objectSlots[11];
                break;
            case 57:
                intSlots[stackTop++] = 109;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                intSlots[stackTop++] = intSlots[stackTop - 2];
                break;
            case 58:
                intSlots[stackTop++] = 38;
                intSlots[stackTop++] = 0;
                break;
            case 59:
                intSlots[stackTop++] = 23;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                break;
            case 60:
                intSlots[stackTop++] = 15;
                break;
            case 61: {
                // Pops an object into local 10, replacing the constructor argument there.
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                objectSlots[10] = value;
                break;
            }
            case 62:
                intSlots[stackTop++] = 127;
                break;
            case 63:
                floatSlots[stackTop++] = floatInput;
                break;
            case 64: {
                // Compares the top float with 0.0f and replaces it with int 1, 0 or -1 at the same
                // position. NaN is neither greater than nor equal to 0, so it yields -1; 2.5f
                // yields 1.
                floatSlots[stackTop++] = 0;
                stackTop -= 1;
                float left = floatSlots[stackTop - 1];
                float right = floatSlots[stackTop];
                intSlots[stackTop - 1] = (left > right) ? 1 : ((left == right) ? 0 : -1);
                break;
            }
            case 65:
                // Duplicates the top object by the same index-order rule as case 15.
                objectSlots[stackTop++] = objectSlots[stackTop - 2];
                break;
            case 66: {
                // Pops an object into local 16, which 67 and 351 read back.
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                objectSlots[16] = value;
                break;
            }
            case 67: {
                // Loads local 16, pushes index 0 and replaces the reference with its element 0, a
                // net depth of +1. A local that is not an Object[] throws ClassCastException, and
                // a null local throws NullPointerException.
                objectSlots[stackTop++] = objectSlots[16];
                intSlots[stackTop++] = 0;
                stackTop -= 1;
                Object array = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                objectSlots[stackTop - 1] = ((Object[]) array)[intSlots[stackTop]];
                break;
            }
            case 68: {
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                compareResult = (value != null) ? 1 : 0;
                break;
            }
            case 69: {
                // Swaps the top two objects, nulling both before writing them back crosswise.
                Object upper = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                Object swapped = upper;
                Object lower = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                objectSlots[stackTop - 1] = lower;
                objectSlots[stackTop - 2] = swapped;
                break;
            }
            case 70: {
                // Given positions a, b with b on top, the result is b, a, b: the top object is
                // copied beneath the second one, as with JVM dup_x1.
                int slot = stackTop++;
                Object upper = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                Object duplicate = upper;
                objectSlots[slot] = duplicate;
                Object lower = objectSlots[stackTop - 3];
                objectSlots[stackTop - 3] = null;
                objectSlots[stackTop - 2] = lower;
                objectSlots[stackTop - 3] = duplicate;
                break;
            }
            case 71: {
                // Swaps the top two objects as in 69 and then pushes int 0 above them.
                Object upper = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                Object swapped = upper;
                Object lower = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                objectSlots[stackTop - 1] = lower;
                objectSlots[stackTop - 2] = swapped;
                intSlots[stackTop++] = 0;
                break;
            }
            case 72: {
                // Moves the object at stackTop-2 up one position and copies the int at stackTop-1
                // down one. An object lying beneath an int thus trade places: (obj, i) becomes (i,
                // obj).
                Object value = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                objectSlots[stackTop - 1] = value;
                intSlots[stackTop - 2] = intSlots[stackTop - 1];
                break;
            }
            case 73: {
                // Pops three positions (array, int index, value from bottom to top) and stores
                // value at array[index] as Object[]. A value the array's runtime type rejects
                // throws ArrayStoreException.
                stackTop -= 3;
                Object target = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                Object[] array = (Object[]) target;
                Object value = objectSlots[stackTop + 2];
                objectSlots[stackTop + 2] = null;
                array[intSlots[stackTop + 1]] = value;
                break;
            }
            case 74:
                intSlots[stackTop++] = 29;
                break;
            case 75: {
                stackTop -= 1;
                // Pops an int index and replaces the byte[] beneath it with the signed byte at
                // that index, so 0xF0 loads as -16. The (byte) narrowing on the next line leaves
                // an already signed value unchanged.
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                break;
            }
            case 76:
                // Duplicates the top int and adds 3 to the copy: x becomes x, x+3.
                intSlots[stackTop++] = intSlots[stackTop - 2];
                intSlots[stackTop++] = 3;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                break;
            case 77:
                // Narrows the top to a signed byte: 200 becomes -56, because 200 - 256 = -56.
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                break;
            case 78: {
                // Same as 75 with the fixed index 31, so the byte array must hold at least 32
                // entries. Cases 82, 84, 96, 102, 103, 104 and 115 use other fixed indices.
                intSlots[stackTop++] = 31;
                stackTop -= 1;
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                break;
            }
            case 79: {
                // Duplicates the top object and pops the copy into local 15, so the original stays
                // on the stack.
                objectSlots[stackTop++] = objectSlots[stackTop - 2];
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                objectSlots[15] = value;
                break;
            }
            case 80:
                // Pushes local 15, which 79 or 85 stored.
                objectSlots[stackTop++] = objectSlots[15];
                break;
            case 81: {
                intSlots[stackTop++] = 0;
                stackTop -= 1;
                Object array = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                // Pushes index 0 and replaces the Object[] on top with its first element; depth is
                // unchanged.
                objectSlots[stackTop - 1] = ((Object[]) array)[intSlots[stackTop]];
                break;
            }
            case 82: {
                intSlots[stackTop++] = 7;
                stackTop -= 1;
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                break;
            }
            case 83:
                stackTop -= 1;
                // Shifts left by the popped count. Java uses only the low five bits of an int
                // shift count, so a count of 33 shifts by 1.
                intSlots[stackTop - 1] <<= intSlots[stackTop];
                break;
            case 84: {
                intSlots[stackTop++] = 5;
                stackTop -= 1;
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                // Lacks the (byte) narrowing of case 82, with the same result, since the loaded
                // element is already a signed byte.
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                break;
            }
            case 85: {
                // Pops an object into local 15 without the duplicate that case 79 makes.
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                objectSlots[15] = value;
                break;
            }
            case 86: {
                // Loads element 0 of local 15 in the same way as case 67 does for local 16.
                objectSlots[stackTop++] = objectSlots[15];
                intSlots[stackTop++] = 0;
                stackTop -= 1;
                Object array = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                objectSlots[stackTop - 1] = ((Object[]) array)[intSlots[stackTop]];
                break;
            }
            case 87:
                // Duplicates the top object and pushes index 0 above it, setting up the
                // array-element read or store that a following opcode performs.
                objectSlots[stackTop++] = objectSlots[stackTop - 2];
                intSlots[stackTop++] = 0;
                break;
            case 88: {
                // Pushes null and swaps it under the old top: a becomes null, a.
                objectSlots[stackTop++] = null;
                Object upper = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                Object swapped = upper;
                Object lower = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                objectSlots[stackTop - 1] = lower;
                objectSlots[stackTop - 2] = swapped;
                break;
            }
            case 89: {
                // Pops an object into local 14 and pushes int local 13 into the freed position, so
                // depth is unchanged.
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                objectSlots[14] = value;
                intSlots[stackTop++] = intSlots[13];
                break;
            }
            case 90:
                // Pushes locals 10 then 12.
                objectSlots[stackTop++] = objectSlots[10];
                objectSlots[stackTop++] = objectSlots[12];
                break;
            case 91: {
                // Swap followed by pop: a, b becomes b, which removes the second-from-top and
                // keeps the former top at its depth.
                Object upper = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                Object swapped = upper;
                Object lower = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                objectSlots[stackTop - 1] = lower;
                objectSlots[stackTop - 2] = swapped;
                stackTop -= 1;
                objectSlots[stackTop] = null;
                break;
            }
            case 92: {
                // With an array and a value on the stack, pushes index 0, reorders as in case 72
                // to array, 0, value, then stores as in case 73. Net effect: array[0] = value, and
                // both positions are consumed.
                intSlots[stackTop++] = 0;
                Object value = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                objectSlots[stackTop - 1] = value;
                intSlots[stackTop - 2] = intSlots[stackTop - 1];
                stackTop -= 3;
                Object target = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                Object[] array = (Object[]) target;
                Object element = objectSlots[stackTop + 2];
                objectSlots[stackTop + 2] = null;
                array[intSlots[stackTop + 1]] = element;
                break;
            }
            case 93:
                intSlots[stackTop++] = 35;
                break;
            case 94: {
                stackTop -= 1;
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                break;
            }
            case 95:
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                // Narrows the top to a byte and then pushes 60.
                intSlots[stackTop++] = 60;
                break;
            case 96: {
                intSlots[stackTop++] = 31;
                stackTop -= 1;
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                break;
            }
            case 97:
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                intSlots[stackTop++] = 1;
                break;
            case 98:
                intSlots[stackTop++] = 3;
                break;
            case 99: {
                // Same store as 92 with index 2, so the array needs at least three elements.
                intSlots[stackTop++] = 2;
                Object value = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                objectSlots[stackTop - 1] = value;
                intSlots[stackTop - 2] = intSlots[stackTop - 1];
                stackTop -= 3;
                Object target = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                Object[] array = (Object[]) target;
                Object element = objectSlots[stackTop + 2];
                objectSlots[stackTop + 2] = null;
                array[intSlots[stackTop + 1]] = element;
                break;
            }
            case 100: {
                // Starts as case 92 without the index push, taking array, value, index with the
                // index on top. It stores array[index] = value and pops all three.
                Object value = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                objectSlots[stackTop - 1] = value;
                intSlots[stackTop - 2] = intSlots[stackTop - 1];
                stackTop -= 3;
                Object target = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                Object[] array = (Object[]) target;
                Object element = objectSlots[stackTop + 2];
                objectSlots[stackTop + 2] = null;
                array[intSlots[stackTop + 1]] = element;
                // After the store, copies the object now on top into the freed position and moves
                // it down two places, while the int at stackTop-3 is copied up one position.
                int slot = stackTop++;
                Object upper = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                Object duplicate = upper;
                objectSlots[slot] = duplicate;
                intSlots[stackTop - 2] = intSlots[stackTop - 3];
                objectSlots[stackTop - 3] = duplicate;
                break;
            }
            case 101: {
                // The reverse of case 72: (i, obj) becomes (obj, i), with the int copied up and
                // the object moved down.
                intSlots[stackTop - 1] = intSlots[stackTop - 2];
                Object value = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                objectSlots[stackTop - 2] = value;
                break;
            }
            case 102: {
                intSlots[stackTop++] = 29;
                stackTop -= 1;
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                break;
            }
            case 103: {
                intSlots[stackTop++] = 22;
                stackTop -= 1;
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                break;
            }
            case 104: {
                intSlots[stackTop++] = 18;
                stackTop -= 1;
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                break;
            }
            case 105:
                // Masks the top with 5 and narrows it to a byte: 7 & 5 gives 5, and -1 & 5 gives
                // 5.
                intSlots[stackTop++] = 5;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] & intSlots[stackTop];
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                break;
            case 106:
                // Pushes local 15 and index 0 ahead of an array access such as 107.
                objectSlots[stackTop++] = objectSlots[15];
                intSlots[stackTop++] = 0;
                break;
            case 107: {
                // Pops an int index and replaces the Object[] beneath it with that element.
                stackTop -= 1;
                Object array = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                objectSlots[stackTop - 1] = ((Object[]) array)[intSlots[stackTop]];
                break;
            }
            case 108:
                // Duplicates the top object and pushes index 1 above it.
                objectSlots[stackTop++] = objectSlots[stackTop - 2];
                intSlots[stackTop++] = 1;
                break;
            case 109: {
                stackTop -= 3;
                Object target = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                Object[] array = (Object[]) target;
                Object value = objectSlots[stackTop + 2];
                objectSlots[stackTop + 2] = null;
                array[intSlots[stackTop + 1]] = value;
                objectSlots[stackTop++] = objectSlots[stackTop - 2];
                break;
            }
            case 110: {
                // For a, b, c with c on top, the top is copied down three places, giving c, a, b,
                // c. The final pop leaves c, a, b, which rotates the top object to third place.
                int slot = stackTop++;
                Object upper = objectSlots[stackTop - 2];
                objectSlots[stackTop - 2] = null;
                Object duplicate = upper;
                objectSlots[slot] = duplicate;
                Object middle = objectSlots[stackTop - 3];
                objectSlots[stackTop - 3] = null;
                objectSlots[stackTop - 2] = middle;
                Object lower = objectSlots[stackTop - 4];
                objectSlots[stackTop - 4] = null;
                objectSlots[stackTop - 3] = lower;
                objectSlots[stackTop - 4] = duplicate;
                stackTop -= 1;
                objectSlots[stackTop] = null;
                break;
            }
            case 111:
                // Pushes local 14, which 89 stores, and then local 11.
                objectSlots[stackTop++] = objectSlots[14];
                objectSlots[stackTop++] = objectSlots[11];
                break;
            case 112:
                // Narrows the top to a byte, duplicates it and pushes 3: 200 becomes -56, -56, 3.
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                intSlots[stackTop++] = intSlots[stackTop - 2];
                intSlots[stackTop++] = 3;
                break;
            case 113:
                stackTop -= 1;
                // Adds the top two ints and narrows the sum to a byte: 100 + 100 = 200 becomes
                // -56.
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                intSlots[stackTop - 1] = (byte) intSlots[stackTop - 1];
                break;
            case 114:
                intSlots[stackTop++] = 31;
                break;
            case 115: {
                intSlots[stackTop++] = 22;
                stackTop -= 1;
                Object bytes = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((byte[]) bytes)[intSlots[stackTop]];
                break;
            }
            case 116:
                // Pops a position and pushes null into it, which replaces the top object with null
                // at the same depth.
                stackTop -= 1;
                objectSlots[stackTop] = null;
                objectSlots[stackTop++] = null;
                break;
            case 117:
                // 2 % 2 is 0, so the net effect is one new int 0 on top.
                intSlots[stackTop++] = 2;
                intSlots[stackTop++] = 2;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] % intSlots[stackTop];
                break;
            case 118:
                intSlots[stackTop++] = 83;
                break;
            case 119: {
                // Pops an object into local 10, then pushes null and the int 121, a net depth of
                // +1.
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                objectSlots[10] = value;
                objectSlots[stackTop++] = null;
                intSlots[stackTop++] = 121;
                break;
            }
            case 120: {
                // Compares the top float with 2.0f and writes 1, 0 or -1 as an int in its place:
                // 1.5f gives -1.
                floatSlots[stackTop++] = 2.0f;
                stackTop -= 1;
                float left = floatSlots[stackTop - 1];
                float right = floatSlots[stackTop];
                intSlots[stackTop - 1] = (left > right) ? 1 : ((left == right) ? 0 : -1);
                break;
            }
            case 121:
                stackTop -= 1;
                // Arithmetic right shift, which keeps the sign: -8 >> 1 gives -4.
                intSlots[stackTop - 1] >>= intSlots[stackTop];
                break;
            case 122: {
                // Duplicates the top object and stores the copy into local 16, leaving the
                // original.
                objectSlots[stackTop++] = objectSlots[stackTop - 2];
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                objectSlots[16] = value;
                break;
            }
            case 123:
                intSlots[stackTop++] = 55;
                break;
            case 124:
                stackTop -= 1;
                // Adds the top two ints and duplicates the sum: 3, 4 becomes 7, 7.
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                intSlots[stackTop++] = intSlots[stackTop - 2];
                break;
            case 125:
                intSlots[stackTop++] = 48;
                break;
            case 126: {
                // Pops an object into local 11.
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                objectSlots[11] = value;
                break;
            }
            case 127:
                objectSlots[stackTop++] = objectSlots[10];
                objectSlots[stackTop++] = objectSlots[11];
                break;
            case 128:
                intSlots[stackTop++] = 119;
                break;
            case 129:
                intSlots[stackTop++] = 45;
                break;
            case 130: {
                // Pushing null and popping it at once sets local 10 to null and leaves depth
                // unchanged.
                objectSlots[stackTop++] = null;
                stackTop -= 1;
                Object value = objectSlots[stackTop];
                objectSlots[stackTop] = null;
                objectSlots[10] = value;
                break;
            }
            case 131:
                intSlots[stackTop++] = 1;
                // Increments the top int by one.
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                break;
            case 132:
                // Duplicates the top and reduces the copy mod 128: 300 becomes 300, 44.
                intSlots[stackTop++] = intSlots[stackTop - 2];
                intSlots[stackTop++] = 128;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] % intSlots[stackTop];
                break;
            case 133: {
                objectSlots[stackTop++] = null;
                Object array = objectSlots[stackTop - 1];
                objectSlots[stackTop - 1] = null;
                intSlots[stackTop - 1] = ((int[]) array).length;
                break;
            }
            case 134:
                intSlots[stackTop++] = 99;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                intSlots[stackTop++] = intSlots[stackTop - 2];
                break;
            case 135:
                intSlots[stackTop++] = 0;
                break;
            case 136:
                intSlots[stackTop++] = 97;
                break;
            case 137:
                intSlots[stackTop++] = 74;
                break;
            case 138:
                intSlots[stackTop++] = 33;
                break;
            case 139:
                intSlots[stackTop++] = 99;
                break;
            case 140:
                // Adds the top two, duplicates the sum and pushes 128: 3, 4 becomes 7, 7, 128.
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                intSlots[stackTop++] = intSlots[stackTop - 2];
                intSlots[stackTop++] = 128;
                break;
            case 141:
                intSlots[stackTop++] = 23;
                break;
            case 142:
                // Computes top % 2 into the top position and then pops that same position, nulling
                // its object entry. The net effect removes one position.
                intSlots[stackTop++] = 2;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] % intSlots[stackTop];
                stackTop -= 1;
                objectSlots[stackTop] = null;
                break;
            case 143:
                intSlots[stackTop++] = 65;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                break;
            case 144:
                intSlots[stackTop++] = 94;
                intSlots[stackTop++] = 0;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] / intSlots[stackTop];
                break;
            case 145:
                intSlots[stackTop++] = 113;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                break;
            case 146:
                intSlots[stackTop++] = 81;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                break;
            case 147:
                intSlots[stackTop++] = 107;
                break;
            case 148:
                intSlots[stackTop++] = 47;
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] + intSlots[stackTop];
                break;
            case 149:
                intSlots[stackTop++] = 85;
                break;
            case 150:
                // Divides the top two ints and then pops the result position as in 142, for a net
                // depth of -2.
                stackTop -= 1;
                intSlots[stackTop - 1] = intSlots[stackTop - 1] / intSlots[stackTop];
                stackTop -= 1;
                objectSlots[stackTop] = null;
                break;
            default:
                // An opcode with no case comes back unchanged. Opcode 0 has no case, so it also
                // returns 0, the same value a handled opcode returns.
                return instruction;
        }
        return 0;
    }
}
