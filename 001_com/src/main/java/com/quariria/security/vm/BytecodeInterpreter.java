/*
 * Runs a small stack machine over five parallel typed arrays of 17 entries (int, long, float,
 * double, Object), all indexed by one shared top index. A logical slot keeps its value in
 * whichever array matches its type, and the entries in the other arrays at that index are left
 * alone. Each opcode combines one or more primitive stack steps. A caller seeds argument slots
 * through a constructor, sets the public input fields, calls execute once per opcode and reads the
 * public result fields. Opcode 1 rewinds the top by intInput and aims the pointer field at the
 * freed slots, and opcodes 2, 7 and 15 then read those slots upward.
 */
package com.quariria.security.vm;

/**
 * Stack-based interpreter for a single flattened routine. Every opcode passed to
 * {@link #execute(int)} performs one small step on the typed stacks and the public registers.
 * Object slots 9 to 16 and int slot 13 hold the routine's arguments and locals.
 */
public class BytecodeInterpreter {

    /**
     * Int entries of the shared slots, indexed by opIndex like the other arrays. Index 13 is the
     * only int local: the five-argument constructor seeds it and opcode 89 pushes it.
     */
    private final int[] intStack;

    /** Result of the last comparison or int pop. */
    public int intResult;

    /** Int value supplied by the caller. */
    public int intInput;
    /**
     * Pushed onto the long stack by opcode 6, so it must be set before that opcode runs.
     */
    public long longInput;
    /**
     * Long entries of the shared slots. Opcode 6 is the only writer and opcode 7 the only reader;
     * opcode 7 reads at the pointer, not at the top.
     */
    private final long[] longStack;
    /**
     * Set only by opcode 7, from the long entry at the pointer.
     */
    public long longResult;
    private final float[] floatStack;
    public float floatInput;
    public float floatResult;
    private final double[] doubleStack;
    public double doubleInput;
    public double doubleResult;
    /**
     * Object entries of the shared slots. The operand stack grows upward from 0 and must stay
     * below index 9, because a push at index 9 or above would overwrite an argument or local.
     * Indexes 14, 15 and 16 are written only by opcodes 89, 78/84 and 69; indexes 10 and 11 can
     * also be overwritten, by opcodes 65, 140 and 129.
     */
    private final Object[] objectStack;
    /**
     * Pushed by opcodes 5 and 24, so the caller must assign it before either runs.
     */
    public Object objectInput;
    /**
     * Set by opcode 2 (read at the pointer) and opcode 18 (read at the top). Both clear the slot
     * they read from.
     */
    public Object objectResult;

    /** Index of the next free stack slot. */
    private int opIndex;

    /** Read position used when results are taken back off the stacks. */
    private int pointer;

    /**
     * Allocates all five arrays at 17 entries, puts the two arguments in object indexes 9 and 10,
     * starts with an empty stack and sets pointer to -1. Until opcode 1 runs, opcodes 2, 7 and 15
     * would index -1 and throw ArrayIndexOutOfBoundsException.
     */
    public BytecodeInterpreter(Object first, Object second) {
        this.intStack = new int[17];
        this.longStack = new long[17];
        this.doubleStack = new double[17];
        this.floatStack = new float[17];
        this.objectStack = new Object[17];
        this.objectStack[9] = first;
        this.objectStack[10] = second;
        this.opIndex = 0;
        this.pointer = -1;
    }

    /**
     * Same setup with only index 9 seeded, so opcodes that read indexes 10 to 16 get null, or 0
     * from the int array.
     */
    public BytecodeInterpreter(Object first) {
        this.intStack = new int[17];
        this.longStack = new long[17];
        this.doubleStack = new double[17];
        this.floatStack = new float[17];
        this.objectStack = new Object[17];
        this.objectStack[9] = first;
        this.opIndex = 0;
        this.pointer = -1;
    }

    /**
     * The only constructor that seeds int index 13, which opcode 89 copies onto the stack. The
     * other constructors leave that entry at 0.
     */
    public BytecodeInterpreter(Object first, Object second, Object third, Object fourth, int intValue) {
        this.intStack = new int[17];
        this.longStack = new long[17];
        this.doubleStack = new double[17];
        this.floatStack = new float[17];
        this.objectStack = new Object[17];
        this.objectStack[9] = first;
        this.objectStack[10] = second;
        this.objectStack[11] = third;
        this.objectStack[12] = fourth;
        this.intStack[13] = intValue;
        this.opIndex = 0;
        this.pointer = -1;
    }

    /**
     * Seeds object indexes 9 to 12 and leaves int index 13 at 0.
     */
    public BytecodeInterpreter(Object first, Object second, Object third, Object fourth) {
        this.intStack = new int[17];
        this.longStack = new long[17];
        this.doubleStack = new double[17];
        this.floatStack = new float[17];
        this.objectStack = new Object[17];
        this.objectStack[9] = first;
        this.objectStack[10] = second;
        this.objectStack[11] = third;
        this.objectStack[12] = fourth;
        this.opIndex = 0;
        this.pointer = -1;
    }

    /**
     * Seeds object indexes 9 to 11, so index 12, read by opcodes 50 and 56, stays null.
     */
    public BytecodeInterpreter(Object first, Object second, Object third) {
        this.intStack = new int[17];
        this.longStack = new long[17];
        this.doubleStack = new double[17];
        this.floatStack = new float[17];
        this.objectStack = new Object[17];
        this.objectStack[9] = first;
        this.objectStack[10] = second;
        this.objectStack[11] = third;
        this.opIndex = 0;
        this.pointer = -1;
    }

    /**
     * Executes one opcode.
     *
     * @return 0 if the opcode was handled, otherwise the opcode itself
     */
    public int execute(int opcode) {
        // Most multi-step cases reuse a few patterns: a push, a pop that nulls the vacated object
        // entry, and element swaps in which each entry is nulled before it is reassigned. Any
        // opcode not listed falls to the default branch.
        switch (opcode) {
            case 1:
                // Lowers the top by intInput and points the read position at the new top. Example:
                // opIndex 5 and intInput 2 give opIndex 3 and pointer 3, so the next reads take
                // slot 3, then 4. A negative intInput raises the top instead.
                this.pointer = this.opIndex -= this.intInput;
                break;
            case 2: {
                // The index is captured before pointer advances, so consecutive runs of this
                // opcode return slots in push order. The slot is nulled after reading, so the
                // array stops holding the reference.
                int index = this.pointer;
                this.pointer = index + 1;
                Object value = this.objectStack[index];
                this.objectStack[index] = null;
                this.objectResult = value;
                break;
            }
            case 3:
                // Pushes the first argument below the second, so the second ends on top.
                this.objectStack[this.opIndex++] = this.objectStack[9];
                this.objectStack[this.opIndex++] = this.objectStack[10];
                break;
            case 4:
                this.objectStack[this.opIndex++] = this.objectStack[9];
                break;
            case 5:
                // objectInput is copied by reference. Setting it again later does not change the
                // value already pushed.
                this.objectStack[this.opIndex++] = this.objectInput;
                break;
            case 6:
                // Writes only the long entry at the new index; the object and int entries there
                // keep whatever they held.
                this.longStack[this.opIndex++] = this.longInput;
                break;
            case 7:
                // Unlike opcode 2, this read leaves the slot's contents in place and only moves
                // pointer up.
                this.longResult = this.longStack[this.pointer++];
                break;
            case 8:
                this.intStack[this.opIndex++] = 2;
                this.intStack[this.opIndex++] = 2;
                break;
            case 9:
                this.opIndex--;
                // Remainder of the second int by the top int, kept in the lower slot. The stack
                // then drops that result too, and the object entry at its index is nulled.
                // Example: ints [7, 2] at opIndex 2 give int[0] = 1, then opIndex 0, so the stack
                // shrinks by two and keeps nothing.
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] % this.intStack[this.opIndex];
                this.opIndex--;
                this.objectStack[this.opIndex] = null;
                break;
            case 10:
                // Handled without any effect, so execute still returns 0.
                break;
            case 11:
                // Pushes intInput into the int entry of the next slot.
                this.intStack[this.opIndex++] = this.intInput;
                break;
            case 12:
                // Writes the literal into the int entry of the next slot and leaves the object
                // entry at that index untouched, like every literal push below.
                this.intStack[this.opIndex++] = 117;
                break;
            case 13:
                this.opIndex--;
                // Adds the top two ints and then duplicates the sum. In the duplicate step the
                // left index is taken before the increment, so the right side reads the old top.
                // Example: [100, 50] becomes [150] after the add, then [150, 150] after the copy,
                // then [150, 150, 128] after the final push. int overflow wraps around.
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                this.intStack[this.opIndex++] = 128;
                break;
            case 14:
                this.opIndex--;
                // Java % keeps the sign of the dividend: [150, 128] gives [22], [-5, 128] gives
                // [-5]. A zero divisor throws ArithmeticException.
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] % this.intStack[this.opIndex];
                break;
            case 15:
                // Reads at the pointer and advances it, leaving the slot unchanged. This gives int
                // results back in push order after opcode 1.
                this.intResult = this.intStack[this.pointer++];
                break;
            case 16:
                this.opIndex--;
                // Pops the top int and turns it into a flag: 1 when it was 0, otherwise 0.
                this.intResult = this.intStack[this.opIndex] == 0 ? 1 : 0;
                break;
            case 17:
                // Pushes 2 and immediately reduces, so the top int becomes its remainder by 2 and
                // the stack height does not change. Example: 7 gives 1, and -7 gives -1.
                this.intStack[this.opIndex++] = 2;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] % this.intStack[this.opIndex];
                break;
            case 18: {
                // The object moves to objectResult and its entry is nulled, but opIndex is not
                // lowered, so the slot still counts as part of the stack.
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.objectResult = value;
                break;
            }
            case 19: {
                this.objectStack[this.opIndex++] = null;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((int[]) value).length;
                break;
            }
            case 20:
                // Pops one slot and nulls its object entry. Its int and long entries are left as
                // they were.
                this.opIndex--;
                this.objectStack[this.opIndex] = null;
                break;
            case 21:
                // Pops the top int into intResult. Opcode 25 below reads the same value without
                // popping it.
                this.intResult = this.intStack[--this.opIndex];
                break;
            case 22:
                this.intStack[this.opIndex++] = 21;
                break;
            case 23:
                this.intStack[this.opIndex++] = 50;
                break;
            case 24:
                // Nulls every object entry below the current top, counting down to index 0.
                // Entries at index 9 and above are untouched as long as the stack has stayed below
                // 9. Int and long entries are not cleared.
                for (int slot = this.opIndex - 1; slot >= 0; slot--) {
                    this.objectStack[slot] = null;
                }
                // After the reset, objectInput is the only item on the stack, at index 0.
                this.opIndex = 0;
                this.objectStack[this.opIndex++] = this.objectInput;
                break;
            case 25:
                // Reads the top int without popping it, unlike opcode 21.
                this.intResult = this.intStack[this.opIndex - 1];
                break;
            case 26:
                this.intStack[this.opIndex++] = 115;
                break;
            case 27:
                this.opIndex--;
                // Adds the top two ints and pops one, keeping the sum in the lower slot. Example:
                // [3, 4] gives [7].
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                break;
            case 28:
                // Duplicates the top int through the same left-first evaluation as opcode 13, then
                // pushes 128. Example: [9] gives [9, 9, 128].
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                this.intStack[this.opIndex++] = 128;
                break;
            case 29:
                // Pushes a null object. The int entry at that index keeps any earlier value.
                this.objectStack[this.opIndex++] = null;
                break;
            case 30: {
                // Replaces the top object, which must be an int[], with its length in the int
                // entry of the same slot, and nulls the object entry. A null reference throws
                // NullPointerException and any other array type throws ClassCastException.
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((int[]) value).length;
                break;
            }
            case 31:
                this.intStack[this.opIndex++] = 1;
                break;
            case 32:
                this.intStack[this.opIndex++] = 0;
                break;
            case 33: {
                // Pops the top object and sets intResult to 1 only when it was null.
                this.opIndex--;
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                this.intResult = value == null ? 1 : 0;
                break;
            }
            case 34: {
                // Pops two objects and compares them with !=, which is reference identity, not
                // equals. Two equal but distinct strings give 1; the same object twice gives 0.
                this.opIndex -= 2;
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                Object other = this.objectStack[this.opIndex + 1];
                this.objectStack[this.opIndex + 1] = null;
                this.intResult = value != other ? 1 : 0;
                break;
            }
            case 35:
                // Duplicates the top object. The reference is copied, not the object it points to.
                this.objectStack[this.opIndex++] = this.objectStack[this.opIndex - 2];
                break;
            case 36:
                // Pushes 2 twice and then takes 2 % 2, so the net effect is one pushed int with
                // value 0.
                this.intStack[this.opIndex++] = 2;
                this.intStack[this.opIndex++] = 2;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] % this.intStack[this.opIndex];
                break;
            case 37:
                this.intStack[this.opIndex++] = 2;
                break;
            case 38:
                // Reduces the top int modulo 2 and then drops it, nulling its object entry.
                // Example: [x] becomes [x, 2], then [x % 2], then empty.
                this.intStack[this.opIndex++] = 2;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] % this.intStack[this.opIndex];
                this.opIndex--;
                this.objectStack[this.opIndex] = null;
                break;
            case 39:
                this.intStack[this.opIndex++] = 9;
                break;
            case 40:
                // Leaves a null with the first argument above it, so the argument is on top.
                this.objectStack[this.opIndex++] = null;
                this.objectStack[this.opIndex++] = this.objectStack[9];
                break;
            case 41: {
                this.objectStack[this.opIndex++] = null;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((int[]) value).length;
                this.opIndex--;
                this.objectStack[this.opIndex] = null;
                break;
            }
            case 42:
                // The same push of 1 as opcode 31.
                this.intStack[this.opIndex++] = 1;
                break;
            case 43:
                this.opIndex--;
                // Adds the top two ints and leaves two copies of the sum. Example: [5, 6] gives
                // [11, 11].
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                break;
            case 44:
                // Reduces the top int modulo 128 in place: 300 gives 44, and -1 stays -1 because
                // the sign follows the dividend.
                this.intStack[this.opIndex++] = 128;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] % this.intStack[this.opIndex];
                break;
            case 45:
                this.intStack[this.opIndex++] = 83;
                break;
            case 46:
                this.intStack[this.opIndex++] = 36;
                break;
            case 47:
                this.intStack[this.opIndex++] = 90;
                break;
            case 48:
                this.intStack[this.opIndex++] = 68;
                break;
            case 49:
                // Pushes the value at object index 11, which is the third constructor argument
                // unless opcode 129 has replaced it.
                this.objectStack[this.opIndex++] = this.objectStack[11];
                break;
            case 50:
                this.objectStack[this.opIndex++] = this.objectStack[12];
                // After the fourth argument, pushes int 1 into the slot above it.
                this.intStack[this.opIndex++] = 1;
                break;
            case 51:
                this.intStack[this.opIndex++] = 79;
                break;
            case 52:
                // Duplicates the top int. Example: [8] gives [8, 8].
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                break;
            case 53:
                this.intStack[this.opIndex++] = 128;
                break;
            case 54:
                this.intStack[this.opIndex++] = 105;
                break;
            case 55:
                this.opIndex--;
                // Pops the top int and sets intResult to 1 when it was nonzero, the reverse of
                // opcode 16.
                this.intResult = this.intStack[this.opIndex] != 0 ? 1 : 0;
                break;
            case 56:
                // Same push as the first step of opcode 50, without the trailing 1.
                this.objectStack[this.opIndex++] = this.objectStack[12];
                break;
            case 57:
                this.intStack[this.opIndex++] = 65;
                break;
            case 58:
                this.intStack[this.opIndex++] = 19;
                break;
            case 59:
                this.intStack[this.opIndex++] = 3;
                break;
            case 60:
                this.intStack[this.opIndex++] = 0;
                break;
            case 61:
                this.opIndex--;
                // Divides the second int by the top one, truncating toward zero (-7 / 2 gives -3),
                // and then drops the quotient, nulling its object entry. The stack shrinks by two,
                // and a zero divisor throws ArithmeticException.
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] / this.intStack[this.opIndex];
                this.opIndex--;
                this.objectStack[this.opIndex] = null;
                break;
            case 62:
                this.intStack[this.opIndex++] = 44;
                break;
            case 63:
                this.intStack[this.opIndex++] = 27;
                break;
            case 64:
                // Pushes object index 10, which opcodes 65 and 140 can overwrite.
                this.objectStack[this.opIndex++] = this.objectStack[10];
                break;
            case 65: {
                this.opIndex--;
                // Pops the top object into index 10, replacing the second argument for later reads
                // by opcodes 3, 64 and 130.
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                this.objectStack[10] = value;
                break;
            }
            case 66:
                this.intStack[this.opIndex++] = 17;
                break;
            case 67:
                // Pushes two int zeros.
                this.intStack[this.opIndex++] = 0;
                this.intStack[this.opIndex++] = 0;
                break;
            case 68:
                this.opIndex--;
                // Adds the top two ints and narrows the sum to char, which keeps the low 16 bits
                // as 0 to 65535. Example: 65535 + 2 = 65537 becomes 1, and -1 + 0 becomes 65535. A
                // zero is then pushed above the result.
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                this.intStack[this.opIndex - 1] = (char) this.intStack[this.opIndex - 1];
                this.intStack[this.opIndex++] = 0;
                break;
            case 69: {
                this.opIndex--;
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                // Pops into local index 16, which opcode 70 later reads as an Object[].
                this.objectStack[16] = value;
                break;
            }
            case 70: {
                // Pushes local 16 and index 0, then replaces both with element 0 of that array, so
                // the net effect is one pushed element. A null local throws NullPointerException
                // and an empty array throws ArrayIndexOutOfBoundsException.
                this.objectStack[this.opIndex++] = this.objectStack[16];
                this.intStack[this.opIndex++] = 0;
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.objectStack[index] = ((Object[]) value)[this.intStack[this.opIndex]];
                break;
            }
            case 71: {
                this.opIndex--;
                // Pops the top object and sets intResult to 1 only when it was non-null.
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                this.intResult = value != null ? 1 : 0;
                break;
            }
            case 72: {
                // swap the two topmost objects
                Object value = this.objectStack[this.opIndex - 1];
                // Only object entries move; the int and long entries at those two indexes stay
                // where they were.
                this.objectStack[this.opIndex - 1] = null;
                int index = this.opIndex - 1;
                Object other = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[index] = other;
                this.objectStack[this.opIndex - 2] = value;
                break;
            }
            case 73: {
                // Starts by duplicating the top object beneath the one below it, turning [A, B]
                // into [B, A, B], and then swaps the top two. The whole opcode turns [A, B] into
                // [B, B, A] and raises opIndex by one.
                int top = this.opIndex++;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[top] = value;
                int index = this.opIndex - 2;
                Object other = this.objectStack[this.opIndex - 3];
                this.objectStack[this.opIndex - 3] = null;
                this.objectStack[index] = other;
                this.objectStack[this.opIndex - 3] = value;
                Object upper = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                int swapIndex = this.opIndex - 1;
                Object lower = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[swapIndex] = lower;
                this.objectStack[this.opIndex - 2] = upper;
                break;
            }
            case 74: {
                // The first half swaps the object at index n-2 with the int at n-1, so [arr, V, I]
                // becomes [arr, I, V]. The second half pops all three and stores V into arr[I].
                // Example: an array, "x" and 2 give arr[2] = "x". An element of the wrong runtime
                // type throws ArrayStoreException.
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[index] = value;
                this.intStack[this.opIndex - 2] = this.intStack[this.opIndex - 1];
                this.opIndex -= 3;
                Object arrayValue = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                Object[] array = (Object[]) arrayValue;
                int elementIndex = this.intStack[this.opIndex + 1];
                Object element = this.objectStack[this.opIndex + 2];
                this.objectStack[this.opIndex + 2] = null;
                array[elementIndex] = element;
                break;
            }
            case 75: {
                // Replaces the byte[] on top with its element 16. Java sign-extends the byte, so
                // 0xF0 becomes -16, and the array must have at least 17 elements.
                this.intStack[this.opIndex++] = 16;
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                break;
            }
            case 76: {
                // Replaces the byte[] on top with its element 30. Reading a byte into an int
                // already sign-extends, so no cast follows.
                this.intStack[this.opIndex++] = 30;
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                break;
            }
            case 77:
                // Narrows the top int to a signed byte: 200 becomes -56, and 127 stays 127.
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                break;
            case 78: {
                this.opIndex--;
                // Pops the top object into local index 15, which opcodes 79, 85 and 108 push back.
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                this.objectStack[15] = value;
                break;
            }
            case 79: {
                // Net effect: pushes element 0 of the Object[] held in local 15, with the same
                // failure cases as opcode 70.
                this.objectStack[this.opIndex++] = this.objectStack[15];
                this.intStack[this.opIndex++] = 0;
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.objectStack[index] = ((Object[]) value)[this.intStack[this.opIndex]];
                break;
            }
            case 80: {
                // Replaces the byte[] on top with its element 44, sign-extended.
                this.intStack[this.opIndex++] = 44;
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                break;
            }
            case 81:
                // ANDs the top int with 186 and narrows the result to a byte. Example: 255 & 186 =
                // 186, which narrows to -70.
                this.intStack[this.opIndex++] = 186;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] & this.intStack[this.opIndex];
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                break;
            case 82: {
                // Replaces the byte[] on top with its element 8 and pushes int 1 above it.
                this.intStack[this.opIndex++] = 8;
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                this.intStack[this.opIndex++] = 1;
                break;
            }
            case 83:
                // Subtracts the top int from the one below and wraps the result into byte range.
                // Example: [5, 10] gives -5, and [-128, 1] gives -129, which wraps to 127.
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] - this.intStack[this.opIndex];
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                break;
            case 84: {
                // Copies the top object into local 15 by duplicating it and popping the copy, so
                // the stack ends as it began.
                this.objectStack[this.opIndex++] = this.objectStack[this.opIndex - 2];
                this.opIndex--;
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                this.objectStack[15] = value;
                break;
            }
            case 85:
                this.objectStack[this.opIndex++] = this.objectStack[15];
                break;
            case 86: {
                // Replaces the Object[] on top with its element 0.
                this.intStack[this.opIndex++] = 0;
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.objectStack[index] = ((Object[]) value)[this.intStack[this.opIndex]];
                break;
            }
            case 87: {
                // Array store: pops arr (object entry), index (int entry) and value (object entry)
                // and performs arr[index] = value. The array and value entries are nulled. A bad
                // index throws ArrayIndexOutOfBoundsException.
                this.opIndex -= 3;
                Object arrayValue = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                Object[] array = (Object[]) arrayValue;
                int elementIndex = this.intStack[this.opIndex + 1];
                Object element = this.objectStack[this.opIndex + 2];
                this.objectStack[this.opIndex + 2] = null;
                array[elementIndex] = element;
                break;
            }
            case 88: {
                // Pushes a null and then swaps it under the previous top: [X] becomes [null, X].
                this.objectStack[this.opIndex++] = null;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                int index = this.opIndex - 1;
                Object other = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[index] = other;
                this.objectStack[this.opIndex - 2] = value;
                break;
            }
            case 89: {
                // Copies the top object into local 14 without changing the stack, then pushes int
                // local 13, which only the five-argument constructor seeds.
                this.objectStack[this.opIndex++] = this.objectStack[this.opIndex - 2];
                this.opIndex--;
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                this.objectStack[14] = value;
                this.intStack[this.opIndex++] = this.intStack[13];
                break;
            }
            case 90: {
                // Duplicates the top object below the one under it: [A, B] becomes [B, A, B].
                int top = this.opIndex++;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[top] = value;
                int index = this.opIndex - 2;
                Object other = this.objectStack[this.opIndex - 3];
                this.objectStack[this.opIndex - 3] = null;
                this.objectStack[index] = other;
                this.objectStack[this.opIndex - 3] = value;
                break;
            }
            case 91: {
                // Swaps an object at n-2 with an int at n-1: [V, I] becomes [I, V]. The int entry
                // at n-1 is left as it was.
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[index] = value;
                this.intStack[this.opIndex - 2] = this.intStack[this.opIndex - 1];
                break;
            }
            case 92:
                // Pushes the literal 16; opcode 75 pushes the same index as part of its load.
                this.intStack[this.opIndex++] = 16;
                break;
            case 93: {
                // Pops an index, loads that element of the byte[] below it, narrows it to a byte,
                // and duplicates it. Example: [arr, 3] with arr[3] = -2 gives [-2, -2].
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                break;
            }
            case 94:
                this.intStack[this.opIndex++] = 4;
                break;
            case 95:
                this.opIndex--;
                // Subtracts the top int from the one below without narrowing: [3, 10] gives -7.
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] - this.intStack[this.opIndex];
                break;
            case 96: {
                // Replaces the byte[] on top with its element 22, sign-extended.
                this.intStack[this.opIndex++] = 22;
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                break;
            }
            case 97: {
                // General element load: [arr, i] becomes [arr[i]], where arr must be an Object[]
                // and i is an int entry.
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.objectStack[index] = ((Object[]) value)[this.intStack[this.opIndex]];
                break;
            }
            case 98:
                // Duplicates the top object and pushes index 0: [A] becomes [A, A, 0].
                this.objectStack[this.opIndex++] = this.objectStack[this.opIndex - 2];
                this.intStack[this.opIndex++] = 0;
                break;
            case 99: {
                // Swaps the top two objects and pops the new top, which removes the object under
                // the top: [A, B] becomes [B].
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                int index = this.opIndex - 1;
                Object other = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[index] = other;
                this.objectStack[this.opIndex - 2] = value;
                this.opIndex--;
                this.objectStack[this.opIndex] = null;
                break;
            }
            case 100:
                this.intStack[this.opIndex++] = 3;
                break;
            case 101: {
                // Swaps the top two objects, pushes int 2, and then moves the lower object above
                // that 2: [A, B] becomes [B, 2, A].
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                int index = this.opIndex - 1;
                Object other = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[index] = other;
                this.objectStack[this.opIndex - 2] = value;
                this.intStack[this.opIndex++] = 2;
                int shiftIndex = this.opIndex - 1;
                Object shifted = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[shiftIndex] = shifted;
                this.intStack[this.opIndex - 2] = this.intStack[this.opIndex - 1];
                break;
            }
            case 102: {
                // Performs the same array store as opcode 87 and then duplicates the remaining top
                // object below its neighbour: [P, Q] becomes [Q, P, Q].
                this.opIndex -= 3;
                Object arrayValue = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                Object[] array = (Object[]) arrayValue;
                int elementIndex = this.intStack[this.opIndex + 1];
                Object element = this.objectStack[this.opIndex + 2];
                this.objectStack[this.opIndex + 2] = null;
                array[elementIndex] = element;
                int top = this.opIndex++;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[top] = value;
                int index = this.opIndex - 2;
                Object other = this.objectStack[this.opIndex - 3];
                this.objectStack[this.opIndex - 3] = null;
                this.objectStack[index] = other;
                this.objectStack[this.opIndex - 3] = value;
                break;
            }
            case 103: {
                // Pushes int 1 and slides the object that was on top above it, putting the 1
                // underneath: [V] becomes [1, V].
                this.intStack[this.opIndex++] = 1;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[index] = value;
                this.intStack[this.opIndex - 2] = this.intStack[this.opIndex - 1];
                break;
            }
            case 104: {
                this.opIndex -= 3;
                Object arrayValue = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                Object[] array = (Object[]) arrayValue;
                int elementIndex = this.intStack[this.opIndex + 1];
                Object element = this.objectStack[this.opIndex + 2];
                this.objectStack[this.opIndex + 2] = null;
                array[elementIndex] = element;
                int top = this.opIndex++;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[top] = value;
                this.intStack[this.opIndex - 2] = this.intStack[this.opIndex - 3];
                this.objectStack[this.opIndex - 3] = value;
                break;
            }
            case 105: {
                // Swaps an int at n-2 with an object at n-1: [I, V] becomes [V, I]. The reverse is
                // opcode 91.
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 2];
                int index = this.opIndex - 2;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.objectStack[index] = value;
                break;
            }
            case 106:
                this.intStack[this.opIndex++] = 30;
                break;
            case 107: {
                // Pops an index and loads that byte from the byte[] below it, sign-extended by the
                // widening.
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                break;
            }
            case 108:
                // Pushes local 15 with index 0 above it, ready for an element access.
                this.objectStack[this.opIndex++] = this.objectStack[15];
                this.intStack[this.opIndex++] = 0;
                break;
            case 109:
                this.intStack[this.opIndex++] = 29;
                break;
            case 110:
                this.opIndex--;
                // Bitwise AND of the top two ints, popping one: [12, 10] gives [8].
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] & this.intStack[this.opIndex];
                break;
            case 111:
                this.intStack[this.opIndex++] = 20;
                break;
            case 112: {
                // Same load as opcode 107, followed by a byte cast that leaves the already
                // sign-extended value unchanged.
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                break;
            }
            case 113: {
                // Replaces the byte[] on top with its element 24.
                this.intStack[this.opIndex++] = 24;
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                break;
            }
            case 114: {
                // Array store as in opcode 87, then duplicates the object left on top.
                this.opIndex -= 3;
                Object arrayValue = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                Object[] array = (Object[]) arrayValue;
                int elementIndex = this.intStack[this.opIndex + 1];
                Object element = this.objectStack[this.opIndex + 2];
                this.objectStack[this.opIndex + 2] = null;
                array[elementIndex] = element;
                this.objectStack[this.opIndex++] = this.objectStack[this.opIndex - 2];
                break;
            }
            case 115:
                // Duplicates the top object and pushes index 2: [A] becomes [A, A, 2].
                this.objectStack[this.opIndex++] = this.objectStack[this.opIndex - 2];
                this.intStack[this.opIndex++] = 2;
                break;
            case 116: {
                // Duplicates the top object under the two below it: [A, B, C] becomes [C, A, B,
                // C].
                int top = this.opIndex++;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[top] = value;
                int index = this.opIndex - 2;
                Object other = this.objectStack[this.opIndex - 3];
                this.objectStack[this.opIndex - 3] = null;
                this.objectStack[index] = other;
                int lowerIndex = this.opIndex - 3;
                Object lower = this.objectStack[this.opIndex - 4];
                this.objectStack[this.opIndex - 4] = null;
                this.objectStack[lowerIndex] = lower;
                this.objectStack[this.opIndex - 4] = value;
                break;
            }
            case 117:
                // Pushes local 14, which opcode 89 filled, and then local 11.
                this.objectStack[this.opIndex++] = this.objectStack[14];
                this.objectStack[this.opIndex++] = this.objectStack[11];
                break;
            case 118: {
                // Same rearrangement as opcode 73 ([A, B] becomes [B, B, A]), followed by int 0.
                int top = this.opIndex++;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[top] = value;
                int index = this.opIndex - 2;
                Object other = this.objectStack[this.opIndex - 3];
                this.objectStack[this.opIndex - 3] = null;
                this.objectStack[index] = other;
                this.objectStack[this.opIndex - 3] = value;
                Object upper = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                int swapIndex = this.opIndex - 1;
                Object lower = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[swapIndex] = lower;
                this.objectStack[this.opIndex - 2] = upper;
                this.intStack[this.opIndex++] = 0;
                break;
            }
            case 119: {
                // Loads a byte from [arr, i], narrows it, and pushes 44 above it.
                this.opIndex--;
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((byte[]) value)[this.intStack[this.opIndex]];
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                this.intStack[this.opIndex++] = 44;
                break;
            }
            case 120:
                this.intStack[this.opIndex++] = 22;
                break;
            case 121:
                // Narrows the top int to a byte, duplicates it and pushes 62. Example: 300 narrows
                // to 44, giving [44, 44, 62].
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                this.intStack[this.opIndex++] = 62;
                break;
            case 122:
                this.opIndex--;
                // Bitwise OR of the top two ints, narrowed to a byte: [5, 2] gives 7, and [128, 0]
                // gives -128.
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] | this.intStack[this.opIndex];
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                break;
            case 123:
                this.intStack[this.opIndex++] = 91;
                break;
            case 124:
                this.opIndex--;
                // Bitwise AND narrowed to a byte, then pushes 1. Example: [255, 130] gives 130,
                // which narrows to -126, so the stack ends [-126, 1].
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] & this.intStack[this.opIndex];
                this.intStack[this.opIndex - 1] = (byte) this.intStack[this.opIndex - 1];
                this.intStack[this.opIndex++] = 1;
                break;
            case 125: {
                // Uses the dup_x2 steps of opcode 116 and then pops the extra top, which moves the
                // top object below the two under it: [A, B, C] becomes [C, A, B].
                int top = this.opIndex++;
                Object value = this.objectStack[this.opIndex - 2];
                this.objectStack[this.opIndex - 2] = null;
                this.objectStack[top] = value;
                int index = this.opIndex - 2;
                Object other = this.objectStack[this.opIndex - 3];
                this.objectStack[this.opIndex - 3] = null;
                this.objectStack[index] = other;
                int lowerIndex = this.opIndex - 3;
                Object lower = this.objectStack[this.opIndex - 4];
                this.objectStack[this.opIndex - 4] = null;
                this.objectStack[lowerIndex] = lower;
                this.objectStack[this.opIndex - 4] = value;
                this.opIndex--;
                this.objectStack[this.opIndex] = null;
                break;
            }
            case 126:
                this.intStack[this.opIndex++] = 15;
                break;
            case 127:
                // Adds 51 to the top int and duplicates the sum: [10] gives [61, 61].
                this.intStack[this.opIndex++] = 51;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                break;
            case 128:
                this.intStack[this.opIndex++] = 93;
                break;
            case 129: {
                this.opIndex--;
                // Pops the top object into local 11, replacing the third argument for later reads
                // by opcodes 49, 117 and 130.
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                this.objectStack[11] = value;
                break;
            }
            case 130:
                // Pushes local 10 with local 11 above it.
                this.objectStack[this.opIndex++] = this.objectStack[10];
                this.objectStack[this.opIndex++] = this.objectStack[11];
                break;
            case 131:
                // Divides the top int by 5, truncating toward zero: 12 gives 2, and -12 gives -2.
                this.intStack[this.opIndex++] = 5;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] / this.intStack[this.opIndex];
                break;
            case 132:
                this.intStack[this.opIndex++] = 86;
                this.intStack[this.opIndex++] = 0;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] / this.intStack[this.opIndex];
                break;
            case 133:
                this.intStack[this.opIndex++] = 58;
                break;
            case 134:
                this.intStack[this.opIndex++] = 5;
                break;
            case 135:
                // Adds 63 to the top int in place.
                this.intStack[this.opIndex++] = 63;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                break;
            case 136:
                this.intStack[this.opIndex++] = 83;
                this.intStack[this.opIndex++] = 0;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] / this.intStack[this.opIndex];
                break;
            case 137:
                // Adds 123 to the top int in place; int overflow wraps.
                this.intStack[this.opIndex++] = 123;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                break;
            case 138:
                this.intStack[this.opIndex++] = 59;
                break;
            case 139:
                // Adds 69 to the top int and duplicates the result: [1] gives [70, 70].
                this.intStack[this.opIndex++] = 69;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                break;
            case 140: {
                // Pushing a null and popping it into local 10 sets that local to null and leaves
                // the stack height unchanged.
                this.objectStack[this.opIndex++] = null;
                this.opIndex--;
                Object value = this.objectStack[this.opIndex];
                this.objectStack[this.opIndex] = null;
                this.objectStack[10] = value;
                break;
            }
            case 141:
                this.intStack[this.opIndex++] = 74;
                break;
            case 142:
                // Divides the second int by the top one and pops one, truncating toward zero. A
                // zero divisor throws ArithmeticException.
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] / this.intStack[this.opIndex];
                break;
            case 143:
                this.intStack[this.opIndex++] = 37;
                break;
            case 144:
                this.intStack[this.opIndex++] = 84;
                break;
            case 145:
                this.intStack[this.opIndex++] = 25;
                break;
            case 146:
                this.intStack[this.opIndex++] = 23;
                break;
            case 147:
                // Duplicates the top int and reduces the copy modulo 128, keeping the original
                // below. Example: [200] gives [200, 72].
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                this.intStack[this.opIndex++] = 128;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] % this.intStack[this.opIndex];
                break;
            case 148:
                this.intStack[this.opIndex++] = 93;
                // Adds 93 to the top int in place.
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                break;
            case 149:
                this.intStack[this.opIndex++] = 99;
                break;
            case 150: {
                // Takes the length of the int[] on top and then drops that slot. The net effect is
                // one popped object, and the length is not kept.
                int index = this.opIndex - 1;
                Object value = this.objectStack[this.opIndex - 1];
                this.objectStack[this.opIndex - 1] = null;
                this.intStack[index] = ((int[]) value).length;
                this.opIndex--;
                this.objectStack[this.opIndex] = null;
                break;
            }
            case 151:
                // Adds 115 to the top int and duplicates the sum.
                this.intStack[this.opIndex++] = 115;
                this.opIndex--;
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                break;
            case 152:
                this.intStack[this.opIndex++] = 57;
                this.opIndex--;
                // Adds 57 to the top int and duplicates the sum.
                this.intStack[this.opIndex - 1] = this.intStack[this.opIndex - 1] + this.intStack[this.opIndex];
                this.intStack[this.opIndex++] = this.intStack[this.opIndex - 2];
                break;
            case 153:
                this.intStack[this.opIndex++] = 39;
                break;
            case 154:
                // Pushes 39 with 0 above it.
                this.intStack[this.opIndex++] = 39;
                this.intStack[this.opIndex++] = 0;
                break;
            case 155:
                this.intStack[this.opIndex++] = 18;
                break;
            // Returns the unmatched opcode so the caller can tell it was not handled. Opcode 0
            // also lands here and returns 0, the same value as a handled opcode.
            default:
                return opcode;
        }

        // Every listed case breaks to here, so a handled opcode always returns 0.
        return 0;
    }
}
