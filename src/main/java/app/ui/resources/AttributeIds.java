/*
 * Supplies fixed integer data in two forms: int arrays, each an ordered set of values, and int
 * constants whose value is a position inside one named array, so that
 * STYLEABLE_n[STYLEABLE_n_INDEX_i] reads entry i of set n without counting by hand. There are no
 * methods and no instance state, and every member is static final. The constants are plain
 * literals, and the arrays are allocated when the class is initialized. Members depend on each
 * other only by position: an index constant means something only against the array whose number it
 * carries, and it must stay below that array's length. Reordering, inserting or removing entries
 * in an array shifts what each of its index constants reads.
 */
package app.ui.resources;

// Attribute sets; each STYLEABLE_n_INDEX_i is the position of an attribute within set STYLEABLE_n.
public final class AttributeIds {
    /**
     * Constants of different sets alternate here instead of being grouped by set. The order has no
     * effect, because each constant is a literal that refers to no other field. Being a constant
     * expression, each value is copied into the classes that use it when they are compiled, so
     * editing a value here changes their behaviour only after they are recompiled as well. Reading
     * one of these constants also does not trigger initialization of this class, unlike the first
     * read of an array field.
     */
    public static final int STYLEABLE_26_INDEX_26 = 26;
    /**
     * Positions belong to one set only. The value 2130903410 is STYLEABLE_45[4], read with this
     * constant, but it sits at position 3 in STYLEABLE_11, at 9 in STYLEABLE_68 and at 6 in
     * STYLEABLE_108, and each of those is reached through its own set's constant. Applying
     * STYLEABLE_45_INDEX_4 to STYLEABLE_11 would instead read 2130903438.
     */
    public static final int STYLEABLE_45_INDEX_4 = 4;
    /**
     * STYLEABLE_68 has 21 entries, and constants name positions 0 to 16 and 19 to 20. This one
     * reads 2130903541, which follows 2130903539 at position 10. Positions 17 and 18 have no
     * constant, so code that reads them must use the raw number and keep it in step with the array
     * by hand.
     */
    public static final int STYLEABLE_68_INDEX_11 = 11;
    /**
     * STYLEABLE_79 holds three entries, and constants 0, 1 and 2 name all of them; position 0
     * reads 2130903800.
     */
    public static final int STYLEABLE_79_INDEX_0 = 0;
    /**
     * STYLEABLE_104 holds ten entries, and constants 0 through 9 name every one. Position 0 reads
     * 2130903316 and position 9 reads the last entry, 2130903326. The values skip 2130903321, so
     * they are not consecutive even where the positions are.
     */
    public static final int STYLEABLE_104_INDEX_0 = 0;
    /**
     * STYLEABLE_120 is the largest set that has named positions: it has 65 entries, and positions
     * 0 to 54 and 57 to 64 are named. Position 4 reads 16843088, the last of the five smaller
     * values that open the array; from position 5 on, the entries start at 2130903152.
     */
    public static final int STYLEABLE_120_INDEX_4 = 4;
    /**
     * Reads 2130903965, part of the run 2130903964 to 2130903968 that fills positions 57 to 61 of
     * STYLEABLE_120.
     */
    public static final int STYLEABLE_120_INDEX_58 = 58;
    public static final int STYLEABLE_26_INDEX_27 = 27;
    public static final int STYLEABLE_45_INDEX_5 = 5;
    public static final int STYLEABLE_68_INDEX_12 = 12;
    public static final int STYLEABLE_79_INDEX_1 = 1;
    public static final int STYLEABLE_104_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_5 = 5;
    public static final int STYLEABLE_120_INDEX_59 = 59;
    public static final int STYLEABLE_26_INDEX_28 = 28;
    public static final int STYLEABLE_45_INDEX_6 = 6;
    public static final int STYLEABLE_68_INDEX_13 = 13;
    public static final int STYLEABLE_79_INDEX_2 = 2;
    public static final int STYLEABLE_104_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_6 = 6;
    public static final int STYLEABLE_120_INDEX_60 = 60;
    public static final int STYLEABLE_26_INDEX_29 = 29;
    public static final int STYLEABLE_45_INDEX_7 = 7;
    public static final int STYLEABLE_68_INDEX_14 = 14;
    public static final int STYLEABLE_104_INDEX_3 = 3;
    public static final int STYLEABLE_120_INDEX_7 = 7;
    public static final int STYLEABLE_120_INDEX_61 = 61;
    public static final int STYLEABLE_26_INDEX_30 = 30;
    public static final int STYLEABLE_45_INDEX_15 = 15;
    public static final int STYLEABLE_68_INDEX_15 = 15;
    public static final int STYLEABLE_104_INDEX_4 = 4;
    public static final int STYLEABLE_120_INDEX_8 = 8;
    public static final int STYLEABLE_120_INDEX_62 = 62;
    public static final int STYLEABLE_26_INDEX_31 = 31;
    public static final int STYLEABLE_45_INDEX_16 = 16;
    public static final int STYLEABLE_68_INDEX_16 = 16;
    public static final int STYLEABLE_104_INDEX_5 = 5;
    public static final int STYLEABLE_120_INDEX_9 = 9;
    public static final int STYLEABLE_120_INDEX_63 = 63;
    public static final int STYLEABLE_26_INDEX_32 = 32;
    public static final int STYLEABLE_45_INDEX_17 = 17;
    public static final int STYLEABLE_68_INDEX_19 = 19;
    public static final int STYLEABLE_104_INDEX_6 = 6;
    public static final int STYLEABLE_120_INDEX_10 = 10;
    public static final int STYLEABLE_120_INDEX_64 = 64;
    /**
     * STYLEABLE_23 holds 18 entries, and its constants name positions 0 to 16; the final entry,
     * 2130903926 at position 17, has no constant. Position 0 reads 16843039, the same value as
     * STYLEABLE_26[4] and STYLEABLE_120[2].
     */
    public static final int STYLEABLE_23_INDEX_0 = 0;
    public static final int STYLEABLE_26_INDEX_33 = 33;
    public static final int STYLEABLE_45_INDEX_18 = 18;
    public static final int STYLEABLE_68_INDEX_20 = 20;
    public static final int STYLEABLE_104_INDEX_7 = 7;
    public static final int STYLEABLE_120_INDEX_11 = 11;
    public static final int STYLEABLE_23_INDEX_1 = 1;
    public static final int STYLEABLE_26_INDEX_34 = 34;
    public static final int STYLEABLE_45_INDEX_19 = 19;
    public static final int STYLEABLE_104_INDEX_8 = 8;
    public static final int STYLEABLE_120_INDEX_12 = 12;
    /**
     * STYLEABLE_121 has three entries, all named. Position 0 reads 16842804, which also opens
     * STYLEABLE_26, STYLEABLE_77 and STYLEABLE_123; each of those is a separate array.
     */
    public static final int STYLEABLE_121_INDEX_0 = 0;
    public static final int STYLEABLE_23_INDEX_2 = 2;
    public static final int STYLEABLE_26_INDEX_35 = 35;
    public static final int STYLEABLE_45_INDEX_22 = 22;
    /**
     * STYLEABLE_69 has three entries, all named. Its last two, 2130903920 and 2130903943, also
     * appear in STYLEABLE_27 at positions 4 and 6, with 2130903941 between them.
     * STYLEABLE_69_INDEX_2 therefore matches STYLEABLE_27_INDEX_6, not STYLEABLE_27_INDEX_2.
     */
    public static final int STYLEABLE_69_INDEX_0 = 0;
    public static final int STYLEABLE_104_INDEX_9 = 9;
    public static final int STYLEABLE_120_INDEX_13 = 13;
    public static final int STYLEABLE_121_INDEX_1 = 1;
    public static final int STYLEABLE_23_INDEX_3 = 3;
    public static final int STYLEABLE_26_INDEX_36 = 36;
    public static final int STYLEABLE_45_INDEX_23 = 23;
    public static final int STYLEABLE_69_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_14 = 14;
    public static final int STYLEABLE_121_INDEX_2 = 2;
    public static final int STYLEABLE_23_INDEX_4 = 4;
    public static final int STYLEABLE_26_INDEX_37 = 37;
    public static final int STYLEABLE_69_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_15 = 15;
    public static final int STYLEABLE_23_INDEX_5 = 5;
    public static final int STYLEABLE_26_INDEX_39 = 39;
    /**
     * STYLEABLE_46 holds a single entry, 2130903130, so position 0 is its only valid index. The
     * same value is STYLEABLE_44[0], which lives in a different array object.
     */
    public static final int STYLEABLE_46_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_16 = 16;
    public static final int STYLEABLE_23_INDEX_6 = 6;
    public static final int STYLEABLE_26_INDEX_40 = 40;
    /**
     * STYLEABLE_70 has ten entries, and constants name positions 1 to 4 and 6 to 9, leaving 0 and
     * 5 unnamed. Position 1 reads 2130903348. Position 9, the last, reads 2130904191, which still
     * fits below the int maximum of 2147483647, so none of these literals needs a long.
     */
    public static final int STYLEABLE_70_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_17 = 17;
    public static final int STYLEABLE_23_INDEX_7 = 7;
    public static final int STYLEABLE_26_INDEX_41 = 41;
    /**
     * STYLEABLE_47 has two entries, 2130903588 and 2130903685, and both are named.
     */
    public static final int STYLEABLE_47_INDEX_0 = 0;
    public static final int STYLEABLE_70_INDEX_2 = 2;
    /**
     * STYLEABLE_108 holds eight entries, and constants 0 to 7 name all of them; position 0 reads
     * 16843039.
     */
    public static final int STYLEABLE_108_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_18 = 18;
    public static final int STYLEABLE_23_INDEX_8 = 8;
    public static final int STYLEABLE_47_INDEX_1 = 1;
    public static final int STYLEABLE_70_INDEX_3 = 3;
    /**
     * STYLEABLE_91 holds 23 entries, and constants name positions 0 to 20. Positions 21 and 22
     * hold 2130903923 and 2130903926 and have no constants. Position 0 reads 16842964, which is
     * also STYLEABLE_11[0] and STYLEABLE_68[0].
     */
    public static final int STYLEABLE_91_INDEX_0 = 0;
    public static final int STYLEABLE_108_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_19 = 19;
    public static final int STYLEABLE_23_INDEX_9 = 9;
    /**
     * STYLEABLE_27 has seven entries, and constants 0 to 6 name every one.
     */
    public static final int STYLEABLE_27_INDEX_0 = 0;
    public static final int STYLEABLE_70_INDEX_4 = 4;
    public static final int STYLEABLE_91_INDEX_1 = 1;
    public static final int STYLEABLE_108_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_20 = 20;
    public static final int STYLEABLE_23_INDEX_10 = 10;
    public static final int STYLEABLE_27_INDEX_1 = 1;
    public static final int STYLEABLE_70_INDEX_6 = 6;
    public static final int STYLEABLE_91_INDEX_2 = 2;
    public static final int STYLEABLE_108_INDEX_3 = 3;
    public static final int STYLEABLE_120_INDEX_21 = 21;
    public static final int STYLEABLE_23_INDEX_11 = 11;
    public static final int STYLEABLE_27_INDEX_2 = 2;
    public static final int STYLEABLE_70_INDEX_7 = 7;
    public static final int STYLEABLE_91_INDEX_3 = 3;
    public static final int STYLEABLE_108_INDEX_4 = 4;
    public static final int STYLEABLE_120_INDEX_22 = 22;
    public static final int STYLEABLE_23_INDEX_12 = 12;
    public static final int STYLEABLE_27_INDEX_3 = 3;
    /**
     * STYLEABLE_50 has three entries, 16843017, 16843264 and 2130903512, and all three are named.
     */
    public static final int STYLEABLE_50_INDEX_0 = 0;
    public static final int STYLEABLE_70_INDEX_8 = 8;
    public static final int STYLEABLE_91_INDEX_4 = 4;
    public static final int STYLEABLE_108_INDEX_5 = 5;
    public static final int STYLEABLE_120_INDEX_23 = 23;
    public static final int STYLEABLE_23_INDEX_13 = 13;
    public static final int STYLEABLE_27_INDEX_4 = 4;
    public static final int STYLEABLE_50_INDEX_1 = 1;
    public static final int STYLEABLE_70_INDEX_9 = 9;
    public static final int STYLEABLE_91_INDEX_5 = 5;
    public static final int STYLEABLE_108_INDEX_6 = 6;
    public static final int STYLEABLE_120_INDEX_24 = 24;
    public static final int STYLEABLE_23_INDEX_14 = 14;
    public static final int STYLEABLE_27_INDEX_5 = 5;
    public static final int STYLEABLE_50_INDEX_2 = 2;
    public static final int STYLEABLE_91_INDEX_6 = 6;
    public static final int STYLEABLE_108_INDEX_7 = 7;
    public static final int STYLEABLE_120_INDEX_25 = 25;
    public static final int STYLEABLE_23_INDEX_15 = 15;
    public static final int STYLEABLE_27_INDEX_6 = 6;
    /**
     * STYLEABLE_71 has ten entries, all named. Its positions 0 to 3 hold 16843191 to 16843194,
     * which sit at positions 1 to 4 in STYLEABLE_68. So STYLEABLE_71_INDEX_0 and
     * STYLEABLE_68_INDEX_1 reach the same value through different numbers.
     */
    public static final int STYLEABLE_71_INDEX_0 = 0;
    public static final int STYLEABLE_91_INDEX_7 = 7;
    public static final int STYLEABLE_120_INDEX_26 = 26;
    public static final int STYLEABLE_23_INDEX_16 = 16;
    public static final int STYLEABLE_71_INDEX_1 = 1;
    public static final int STYLEABLE_91_INDEX_8 = 8;
    public static final int STYLEABLE_120_INDEX_27 = 27;
    public static final int STYLEABLE_71_INDEX_2 = 2;
    public static final int STYLEABLE_91_INDEX_9 = 9;
    public static final int STYLEABLE_120_INDEX_28 = 28;
    /**
     * STYLEABLE_29 has two entries, 2130903248 and 2130903251, and both are named.
     */
    public static final int STYLEABLE_29_INDEX_0 = 0;
    public static final int STYLEABLE_71_INDEX_3 = 3;
    public static final int STYLEABLE_91_INDEX_10 = 10;
    public static final int STYLEABLE_120_INDEX_29 = 29;
    public static final int STYLEABLE_29_INDEX_1 = 1;
    public static final int STYLEABLE_71_INDEX_4 = 4;
    public static final int STYLEABLE_91_INDEX_11 = 11;
    public static final int STYLEABLE_120_INDEX_30 = 30;
    /**
     * STYLEABLE_26 has 42 entries, and constants name positions 0, 1, 3 to 37 and 39 to 41.
     * Position 0 reads 16842804 and position 1 reads 16842901.
     */
    public static final int STYLEABLE_26_INDEX_0 = 0;
    public static final int STYLEABLE_71_INDEX_5 = 5;
    public static final int STYLEABLE_91_INDEX_12 = 12;
    public static final int STYLEABLE_120_INDEX_31 = 31;
    public static final int STYLEABLE_26_INDEX_1 = 1;
    /**
     * STYLEABLE_30 has three entries, all named. Position 1 reads 2130903735, which is also the
     * single entry of STYLEABLE_97.
     */
    public static final int STYLEABLE_30_INDEX_0 = 0;
    public static final int STYLEABLE_71_INDEX_6 = 6;
    public static final int STYLEABLE_91_INDEX_13 = 13;
    public static final int STYLEABLE_120_INDEX_32 = 32;
    public static final int STYLEABLE_26_INDEX_3 = 3;
    public static final int STYLEABLE_30_INDEX_1 = 1;
    public static final int STYLEABLE_71_INDEX_7 = 7;
    public static final int STYLEABLE_91_INDEX_14 = 14;
    public static final int STYLEABLE_120_INDEX_33 = 33;
    public static final int STYLEABLE_26_INDEX_4 = 4;
    public static final int STYLEABLE_30_INDEX_2 = 2;
    public static final int STYLEABLE_71_INDEX_8 = 8;
    public static final int STYLEABLE_91_INDEX_15 = 15;
    public static final int STYLEABLE_120_INDEX_34 = 34;
    public static final int STYLEABLE_26_INDEX_5 = 5;
    public static final int STYLEABLE_71_INDEX_9 = 9;
    public static final int STYLEABLE_91_INDEX_16 = 16;
    public static final int STYLEABLE_120_INDEX_35 = 35;
    public static final int STYLEABLE_26_INDEX_6 = 6;
    public static final int STYLEABLE_91_INDEX_17 = 17;
    /**
     * STYLEABLE_118 has 16 entries, and constants name positions 0 to 10, 12 and 14. Position 12
     * reads 2130903500 and position 14 reads 2130904034. The entry between them, 2130903509, and
     * the one after, 2130904068, have no constant.
     */
    public static final int STYLEABLE_118_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_36 = 36;
    public static final int STYLEABLE_26_INDEX_7 = 7;
    public static final int STYLEABLE_91_INDEX_18 = 18;
    public static final int STYLEABLE_118_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_37 = 37;
    public static final int STYLEABLE_26_INDEX_8 = 8;
    /**
     * STYLEABLE_73 and STYLEABLE_74 both hold 2130903176 followed by 2130904155. Their constants
     * therefore read equal values, even though the arrays are separate objects.
     */
    public static final int STYLEABLE_73_INDEX_0 = 0;
    public static final int STYLEABLE_91_INDEX_19 = 19;
    public static final int STYLEABLE_118_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_38 = 38;
    public static final int STYLEABLE_26_INDEX_9 = 9;
    public static final int STYLEABLE_73_INDEX_1 = 1;
    public static final int STYLEABLE_91_INDEX_20 = 20;
    public static final int STYLEABLE_118_INDEX_3 = 3;
    public static final int STYLEABLE_120_INDEX_39 = 39;
    public static final int STYLEABLE_26_INDEX_10 = 10;
    public static final int STYLEABLE_118_INDEX_4 = 4;
    public static final int STYLEABLE_120_INDEX_40 = 40;
    /**
     * STYLEABLE_11 has eight entries, and constants 0 to 7 name all of them. The first three are
     * the smaller values 16842964, 16843919 and 16844096, and 2130903410 follows at position 3.
     */
    public static final int STYLEABLE_11_INDEX_0 = 0;
    public static final int STYLEABLE_26_INDEX_11 = 11;
    public static final int STYLEABLE_74_INDEX_0 = 0;
    public static final int STYLEABLE_118_INDEX_5 = 5;
    public static final int STYLEABLE_120_INDEX_41 = 41;
    public static final int STYLEABLE_11_INDEX_1 = 1;
    public static final int STYLEABLE_26_INDEX_12 = 12;
    public static final int STYLEABLE_74_INDEX_1 = 1;
    public static final int STYLEABLE_118_INDEX_6 = 6;
    public static final int STYLEABLE_120_INDEX_42 = 42;
    public static final int STYLEABLE_11_INDEX_2 = 2;
    public static final int STYLEABLE_26_INDEX_13 = 13;
    /**
     * STYLEABLE_67 holds only 16843296, so position 0 is its only valid index.
     */
    public static final int STYLEABLE_67_INDEX_0 = 0;
    public static final int STYLEABLE_118_INDEX_7 = 7;
    public static final int STYLEABLE_120_INDEX_43 = 43;
    public static final int STYLEABLE_11_INDEX_3 = 3;
    public static final int STYLEABLE_26_INDEX_14 = 14;
    /**
     * STYLEABLE_75 holds 2130903923 and 2130903926. The same pair appears as consecutive entries
     * in other sets, at positions 37 and 38 of STYLEABLE_26 and at 55 and 56 of STYLEABLE_120, so
     * the same value needs a different position in each set.
     */
    public static final int STYLEABLE_75_INDEX_0 = 0;
    public static final int STYLEABLE_118_INDEX_8 = 8;
    public static final int STYLEABLE_120_INDEX_44 = 44;
    public static final int STYLEABLE_11_INDEX_4 = 4;
    public static final int STYLEABLE_26_INDEX_15 = 15;
    public static final int STYLEABLE_68_INDEX_0 = 0;
    public static final int STYLEABLE_75_INDEX_1 = 1;
    public static final int STYLEABLE_118_INDEX_9 = 9;
    public static final int STYLEABLE_120_INDEX_45 = 45;
    public static final int STYLEABLE_11_INDEX_5 = 5;
    public static final int STYLEABLE_26_INDEX_16 = 16;
    public static final int STYLEABLE_68_INDEX_1 = 1;
    /**
     * STYLEABLE_97 holds only 2130903735; STYLEABLE_30_INDEX_1 reaches that same value in
     * STYLEABLE_30.
     */
    public static final int STYLEABLE_97_INDEX_0 = 0;
    public static final int STYLEABLE_118_INDEX_10 = 10;
    public static final int STYLEABLE_120_INDEX_46 = 46;
    public static final int STYLEABLE_11_INDEX_6 = 6;
    public static final int STYLEABLE_26_INDEX_17 = 17;
    public static final int STYLEABLE_68_INDEX_2 = 2;
    /**
     * STYLEABLE_76 and STYLEABLE_77 differ only at position 0, where one holds 16843958 and the
     * other 16842804. Positions 1 and 2 hold 16844159 and 2130903684 in both, so INDEX_1 and
     * INDEX_2 read equal values in either set.
     */
    public static final int STYLEABLE_76_INDEX_0 = 0;
    public static final int STYLEABLE_118_INDEX_12 = 12;
    public static final int STYLEABLE_120_INDEX_47 = 47;
    public static final int STYLEABLE_11_INDEX_7 = 7;
    public static final int STYLEABLE_26_INDEX_18 = 18;
    public static final int STYLEABLE_68_INDEX_3 = 3;
    public static final int STYLEABLE_76_INDEX_1 = 1;
    public static final int STYLEABLE_118_INDEX_14 = 14;
    public static final int STYLEABLE_120_INDEX_48 = 48;
    public static final int STYLEABLE_26_INDEX_19 = 19;
    /**
     * STYLEABLE_44 holds 2130903130 and 2130903131, and both are named; position 0 matches the
     * single entry of STYLEABLE_46.
     */
    public static final int STYLEABLE_44_INDEX_0 = 0;
    public static final int STYLEABLE_68_INDEX_4 = 4;
    public static final int STYLEABLE_76_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_49 = 49;
    public static final int STYLEABLE_26_INDEX_20 = 20;
    public static final int STYLEABLE_44_INDEX_1 = 1;
    public static final int STYLEABLE_68_INDEX_5 = 5;
    /**
     * STYLEABLE_119 holds only 2130904066, so index 0 is its only valid position.
     */
    public static final int STYLEABLE_119_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_50 = 50;
    /**
     * STYLEABLE_13 has two entries, 2130903678 and 2130903679, and both are named.
     */
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_26_INDEX_21 = 21;
    public static final int STYLEABLE_68_INDEX_6 = 6;
    public static final int STYLEABLE_77_INDEX_0 = 0;
    /**
     * STYLEABLE_101 holds only 2130903567, so position 0 is its only valid index.
     */
    public static final int STYLEABLE_101_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_51 = 51;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_26_INDEX_22 = 22;
    public static final int STYLEABLE_45_INDEX_0 = 0;
    public static final int STYLEABLE_68_INDEX_7 = 7;
    public static final int STYLEABLE_77_INDEX_1 = 1;
    /**
     * Reads 16842766, which also opens STYLEABLE_45, STYLEABLE_80 and STYLEABLE_106.
     */
    public static final int STYLEABLE_120_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_52 = 52;
    public static final int STYLEABLE_26_INDEX_23 = 23;
    public static final int STYLEABLE_45_INDEX_1 = 1;
    public static final int STYLEABLE_68_INDEX_8 = 8;
    public static final int STYLEABLE_77_INDEX_2 = 2;
    /**
     * STYLEABLE_102 holds only 2130903137.
     */
    public static final int STYLEABLE_102_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_53 = 53;
    public static final int STYLEABLE_26_INDEX_24 = 24;
    public static final int STYLEABLE_45_INDEX_2 = 2;
    public static final int STYLEABLE_68_INDEX_9 = 9;
    public static final int STYLEABLE_120_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_54 = 54;
    public static final int STYLEABLE_26_INDEX_25 = 25;
    public static final int STYLEABLE_45_INDEX_3 = 3;
    public static final int STYLEABLE_68_INDEX_10 = 10;
    /**
     * Reads 16843071, which is the single entry of STYLEABLE_3 and the first entry of
     * STYLEABLE_25.
     */
    public static final int STYLEABLE_120_INDEX_3 = 3;
    /**
     * Position 57 is the first named position after 54. Positions 55 and 56 hold 2130903923 and
     * 2130903926 and have no constant, so the named run resumes with 2130903964.
     */
    public static final int STYLEABLE_120_INDEX_57 = 57;
    /**
     * Each array initializer allocates a new array when the class is initialized, in the order
     * written, and the first read of any array field runs that initialization. The final modifier
     * fixes only the field's reference: elements can still be assigned. Because each array is one
     * shared instance, such a write changes what every reader and every index lookup sees
     * afterwards. STYLEABLE_1 has 29 entries and no index constant in this class.
     */
    public static final int[] STYLEABLE_1 = {2130903112, 2130903119, 2130903120, 2130903299, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304, 2130903342, 2130903371, 2130903372, 2130903410, 2130903522, 2130903529, 2130903535, 2130903536, 2130903539, 2130903559, 2130903579, 2130903703, 2130903801, 2130903860, 2130903878, 2130903879, 2130903982, 2130903986, 2130904098, 2130904110};
    /**
     * STYLEABLE_2 holds only 16842931, which is also the first entry of STYLEABLE_40 and
     * STYLEABLE_62. Equal contents do not make these arrays the same object.
     */
    public static final int[] STYLEABLE_2 = {16842931};
    public static final int[] STYLEABLE_3 = {16843071};
    /**
     * STYLEABLE_4 has length zero. A loop over it does nothing, and any index, even 0, throws
     * ArrayIndexOutOfBoundsException; no constant names a position in it.
     */
    public static final int[] STYLEABLE_4 = new int[0];
    public static final int[] STYLEABLE_5 = {2130903112, 2130903119, 2130903259, 2130903522, 2130903986, 2130904110};
    public static final int[] STYLEABLE_6 = {2130903437, 2130903565};
    public static final int[] STYLEABLE_7 = {16842994, 2130903171, 2130903172, 2130903691, 2130903692, 2130903796, 2130903938, 2130903940};
    /**
     * STYLEABLE_8 holds the same six values in the same order as STYLEABLE_111, but the two are
     * distinct objects. Comparing them with == gives false while java.util.Arrays.equals gives
     * true, and writing into one leaves the other unchanged.
     */
    public static final int[] STYLEABLE_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_9 = {16842960, 16843161};
    public static final int[] STYLEABLE_10 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] STYLEABLE_11 = {16842964, 16843919, 16844096, 2130903410, 2130903438, 2130903681, 2130903682, 2130903976};
    public static final int[] STYLEABLE_12 = {2130903970, 2130903971, 2130903973, 2130903974};
    public static final int[] STYLEABLE_13 = {2130903678, 2130903679};
    public static final int[] STYLEABLE_14 = {16843033, 2130903960, 2130904096, 2130904097};
    public static final int[] STYLEABLE_15 = {16843074, 2130904092, 2130904093, 2130904094};
    public static final int[] STYLEABLE_16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] STYLEABLE_17 = {16842804, 2130903106, 2130903107, 2130903108, 2130903109, 2130903110, 2130903391, 2130903392, 2130903393, 2130903394, 2130903396, 2130903397, 2130903398, 2130903399, 2130903413, 2130903478, 2130903500, 2130903509, 2130903603, 2130903684, 2130904034, 2130904068};
    /**
     * STYLEABLE_18 is one of the longest sets and has no index constants here, so any position in
     * it must be counted by the reader. Its first two entries are 16842839 and 16842926, followed
     * by a long ascending run from 2130903043.
     */
    public static final int[] STYLEABLE_18 = {16842839, 16842926, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903055, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903079, 2130903081, 2130903082, 2130903083, 2130903084, 2130903105, 2130903147, 2130903164, 2130903165, 2130903166, 2130903167, 2130903168, 2130903174, 2130903175, 2130903208, 2130903217, 2130903267, 2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903280, 2130903281, 2130903288, 2130903314, 2130903362, 2130903367, 2130903368, 2130903373, 2130903375, 2130903402, 2130903403, 2130903406, 2130903407, 2130903409, 2130903535, 2130903553, 2130903687, 2130903688, 2130903689, 2130903690, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903831, 2130903832, 2130903833, 2130903859, 2130903861, 2130903886, 2130903888, 2130903889, 2130903890, 2130903913, 2130903916, 2130903918, 2130903919, 2130903951, 2130903952, 2130903998, 2130904045, 2130904047, 2130904048, 2130904049, 2130904051, 2130904052, 2130904053, 2130904054, 2130904062, 2130904063, 2130904115, 2130904116, 2130904117, 2130904118, 2130904160, 2130904175, 2130904176, 2130904177, 2130904178, 2130904179, 2130904180, 2130904181, 2130904182, 2130904183, 2130904184};
    public static final int[] STYLEABLE_19 = {2130903113, 2130903123, 2130903125, 2130903537, 2130903743, 2130903809, 2130904159};
    public static final int[] STYLEABLE_20 = {16843065, 2130903527, 2130903560, 2130903756, 2130903930, 2130903932, 2130904125, 2130904128, 2130904130};
    public static final int[] STYLEABLE_21 = {2130903121, 2130903410, 2130903450, 2130903451, 2130903452, 2130903453, 2130903454, 2130903530, 2130903824, 2130903826, 2130903827};
    public static final int[] STYLEABLE_22 = {2130903574};
    public static final int[] STYLEABLE_23 = {16843039, 16843840, 2130903121, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903138, 2130903139, 2130903140, 2130903516, 2130903824, 2130903826, 2130903827, 2130903830, 2130903923, 2130903926};
    public static final int[] STYLEABLE_24 = {2130903088};
    public static final int[] STYLEABLE_25 = {16843071, 16843072, 2130903185, 2130903186, 2130903187, 2130903189, 2130903190, 2130903191, 2130903305, 2130903306, 2130903308, 2130903309, 2130903311};
    /**
     * STYLEABLE_26 holds 42 entries in ascending order: seven smaller values followed by 35 values
     * from 2130903211 upward. STYLEABLE_26_INDEX_41 reads the last one, 2130904073, and index 42
     * would be out of bounds.
     */
    public static final int[] STYLEABLE_26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903211, 2130903212, 2130903215, 2130903216, 2130903218, 2130903219, 2130903220, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903228, 2130903233, 2130903234, 2130903235, 2130903237, 2130903252, 2130903253, 2130903254, 2130903255, 2130903256, 2130903257, 2130903258, 2130903425, 2130903528, 2130903540, 2130903545, 2130903901, 2130903923, 2130903926, 2130903934, 2130904064, 2130904073};
    public static final int[] STYLEABLE_27 = {2130903210, 2130903229, 2130903230, 2130903231, 2130903920, 2130903941, 2130903943};
    public static final int[] STYLEABLE_28 = {2130903561, 2130903563, 2130903564};
    public static final int[] STYLEABLE_29 = {2130903248, 2130903251};
    public static final int[] STYLEABLE_30 = {2130903249, 2130903735, 2130903921};
    public static final int[] STYLEABLE_31 = {2130903263, 2130903264, 2130903312, 2130903440, 2130903441, 2130903442, 2130903443, 2130903444, 2130903445, 2130903446, 2130903449, 2130903511, 2130903746, 2130903908, 2130903910, 2130903977, 2130904098, 2130904100, 2130904101, 2130904114};
    public static final int[] STYLEABLE_32 = {2130903616, 2130903617};
    public static final int[] STYLEABLE_33 = {16843173, 16843551, 16844359, 2130903089, 2130903599};
    public static final int[] STYLEABLE_34 = {16843015, 2130903169, 2130903176, 2130903177};
    /**
     * Shares long runs of values with STYLEABLE_36, STYLEABLE_38 and STYLEABLE_60, but the runs
     * start at different positions in each. A position counted in one of these sets does not carry
     * over to another, and none of the four has index constants here.
     */
    public static final int[] STYLEABLE_35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903093, 2130903094, 2130903127, 2130903128, 2130903129, 2130903203, 2130903294, 2130903295, 2130903390, 2130903480, 2130903481, 2130903482, 2130903483, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903494, 2130903495, 2130903496, 2130903497, 2130903498, 2130903618, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903676, 2130903680, 2130903789, 2130903790, 2130903840, 2130903848, 2130903853, 2130903880, 2130903881, 2130903882, 2130904133, 2130904135, 2130904137, 2130904165};
    public static final int[] STYLEABLE_36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903127, 2130903128, 2130903129, 2130903203, 2130903241, 2130903242, 2130903243, 2130903244, 2130903245, 2130903291, 2130903294, 2130903295, 2130903480, 2130903481, 2130903482, 2130903483, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903494, 2130903495, 2130903496, 2130903497, 2130903498, 2130903610, 2130903618, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903676, 2130903677, 2130903680};
    public static final int[] STYLEABLE_37 = {2130903297, 2130903852};
    public static final int[] STYLEABLE_38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903093, 2130903094, 2130903127, 2130903128, 2130903129, 2130903203, 2130903290, 2130903294, 2130903295, 2130903360, 2130903390, 2130903480, 2130903481, 2130903482, 2130903483, 2130903484, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903494, 2130903495, 2130903496, 2130903497, 2130903498, 2130903618, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903660, 2130903661, 2130903662, 2130903663, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903676, 2130903680, 2130903789, 2130903790, 2130903840, 2130903848, 2130903853, 2130903882, 2130904135, 2130904137};
    public static final int[] STYLEABLE_39 = {2130903598, 2130903975};
    public static final int[] STYLEABLE_40 = {16842931, 2130903613, 2130903614, 2130903615, 2130903664, 2130903674, 2130903675};
    public static final int[] STYLEABLE_41 = {2130903103, 2130903336, 2130903337, 2130903338, 2130903339, 2130903340, 2130903341, 2130903343, 2130903344, 2130903345, 2130903752};
    public static final int[] STYLEABLE_42 = {2130903101, 2130903102, 2130903126, 2130903266, 2130903395, 2130903515, 2130903950, 2130904080};
    public static final int[] STYLEABLE_43 = {2130903262, 2130903410, 2130903447, 2130903528, 2130903934, 2130903939};
    public static final int[] STYLEABLE_44 = {2130903130, 2130903131};
    /**
     * STYLEABLE_45 holds 24 entries, so its highest constant, INDEX_23, reads the last one,
     * 2130904154. Positions 8 to 14, 20 and 21 have no constant.
     */
    public static final int[] STYLEABLE_45 = {16842766, 2130903121, 2130903122, 2130903146, 2130903410, 2130903425, 2130903455, 2130903456, 2130903462, 2130903463, 2130903464, 2130903466, 2130903470, 2130903471, 2130903472, 2130903528, 2130903538, 2130903745, 2130903877, 2130903901, 2130903923, 2130903926, 2130903934, 2130904154};
    public static final int[] STYLEABLE_46 = {2130903130};
    public static final int[] STYLEABLE_47 = {2130903588, 2130903685};
    public static final int[] STYLEABLE_48 = {2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507};
    public static final int[] STYLEABLE_49 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903499, 2130903508, 2130903509, 2130903510, 2130904142};
    public static final int[] STYLEABLE_50 = {16843017, 16843264, 2130903512};
    public static final int[] STYLEABLE_51 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] STYLEABLE_52 = {16843173, 16844052};
    public static final int[] STYLEABLE_53 = {2130903091, 2130903143, 2130903163, 2130903313, 2130903333, 2130903554, 2130903555, 2130903556, 2130903557, 2130903822, 2130903903, 2130903904, 2130903905, 2130904167};
    public static final int[] STYLEABLE_54 = {2130903824, 2130903826, 2130903827, 2130903830};
    public static final int[] STYLEABLE_55 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903335, 2130903514, 2130903789, 2130903791, 2130904133, 2130904135, 2130904137};
    public static final int[] STYLEABLE_56 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903335, 2130903514, 2130903789, 2130903791, 2130904135, 2130904137, 2130904169, 2130904170, 2130904171, 2130904172, 2130904173};
    public static final int[] STYLEABLE_57 = {2130903335, 2130903390, 2130903514, 2130903596, 2130903791, 2130903840, 2130903842, 2130903843, 2130903844, 2130903845, 2130903944, 2130904135};
    public static final int[] STYLEABLE_58 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903335, 2130903514, 2130903789, 2130903791, 2130904135, 2130904137, 2130904168, 2130904169, 2130904170, 2130904171, 2130904172};
    public static final int[] STYLEABLE_59 = {2130903514, 2130903791, 2130903792, 2130903793, 2130903811, 2130903813, 2130903814, 2130904139, 2130904140, 2130904141, 2130904162, 2130904163, 2130904164};
    public static final int[] STYLEABLE_60 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903127, 2130903128, 2130903129, 2130903203, 2130903294, 2130903295, 2130903618, 2130903619, 2130903620, 2130903621, 2130903622, 2130903623, 2130903624, 2130903625, 2130903626, 2130903627, 2130903628, 2130903629, 2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637, 2130903638, 2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646, 2130903647, 2130903648, 2130903649, 2130903650, 2130903651, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903676, 2130903680, 2130903744, 2130903748, 2130903755, 2130903759};
    public static final int[] STYLEABLE_61 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903372, 2130903374, 2130903749, 2130903933};
    public static final int[] STYLEABLE_62 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_63 = {2130903558, 2130903562};
    public static final int[] STYLEABLE_64 = {16843436, 16843437};
    public static final int[] STYLEABLE_65 = {2130903114, 2130903115, 2130903116, 2130903117};
    public static final int[] STYLEABLE_66 = {2130903712, 2130903713, 2130903714, 2130903715, 2130903716};
    public static final int[] STYLEABLE_67 = {16843296};
    /**
     * STYLEABLE_68_INDEX_20 reads the last entry, 2130903979. The pair 2130903978, 2130903979 also
     * ends STYLEABLE_72 and STYLEABLE_105, where no constant names it.
     */
    public static final int[] STYLEABLE_68 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903121, 2130903122, 2130903321, 2130903410, 2130903539, 2130903541, 2130903542, 2130903543, 2130903546, 2130903547, 2130903901, 2130903923, 2130903926, 2130903978, 2130903979};
    public static final int[] STYLEABLE_69 = {2130903209, 2130903920, 2130903943};
    public static final int[] STYLEABLE_70 = {16843277, 2130903348, 2130903349, 2130903350, 2130903351, 2130903807, 2130903887, 2130904189, 2130904190, 2130904191};
    public static final int[] STYLEABLE_71 = {16843191, 16843192, 16843193, 16843194, 2130903572, 2130903581, 2130903582, 2130903589, 2130903590, 2130903594};
    public static final int[] STYLEABLE_72 = {16843237, 2130903188, 2130903211, 2130903213, 2130903214, 2130903215, 2130903901, 2130903923, 2130903926, 2130903972, 2130903978, 2130903979};
    /**
     * Equal element by element to STYLEABLE_74 but allocated separately, so a comparison by
     * reference finds the two different, and an element write into one is not seen through the
     * other.
     */
    public static final int[] STYLEABLE_73 = {2130903176, 2130904155};
    public static final int[] STYLEABLE_74 = {2130903176, 2130904155};
    public static final int[] STYLEABLE_75 = {2130903923, 2130903926};
    public static final int[] STYLEABLE_76 = {16843958, 16844159, 2130903684};
    public static final int[] STYLEABLE_77 = {16842804, 16844159, 2130903684};
    public static final int[] STYLEABLE_78 = {2130903250, 2130903597};
    public static final int[] STYLEABLE_79 = {2130903800, 2130903983, 2130904099};
    public static final int[] STYLEABLE_80 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] STYLEABLE_81 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903056, 2130903076, 2130903078, 2130903090, 2130903298, 2130903546, 2130903547, 2130903810, 2130903931, 2130904120};
    public static final int[] STYLEABLE_82 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903876, 2130903980};
    public static final int[] STYLEABLE_83 = {2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765};
    public static final int[] STYLEABLE_84 = {2130903093, 2130903094, 2130903390, 2130903788, 2130903790, 2130903840, 2130903880, 2130903881, 2130903882, 2130904135};
    public static final int[] STYLEABLE_85 = {2130903812, 2130903815};
    public static final int[] STYLEABLE_86 = {2130903098, 2130903334, 2130903610, 2130903766, 2130903789, 2130903935};
    public static final int[] STYLEABLE_87 = {2130903352, 2130903611};
    public static final int[] STYLEABLE_88 = {2130904031, 2130904032, 2130904033};
    public static final int[] STYLEABLE_89 = {2130903121, 2130903410, 2130903571, 2130903576, 2130903577, 2130903580, 2130903592, 2130903593, 2130903594, 2130903602, 2130903750};
    public static final int[] STYLEABLE_90 = {2130903521, 2130903751};
    /**
     * 2130903571 sits at position 5 here, reached by STYLEABLE_91_INDEX_5, while in STYLEABLE_89
     * the same value is at position 2.
     */
    public static final int[] STYLEABLE_91 = {16842964, 16842973, 16843039, 2130903410, 2130903521, 2130903571, 2130903573, 2130903575, 2130903576, 2130903577, 2130903578, 2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903586, 2130903587, 2130903591, 2130903594, 2130903750, 2130903923, 2130903926};
    public static final int[] STYLEABLE_92 = {2130903247, 2130904029};
    public static final int[] STYLEABLE_93 = {2130903104, 2130903387, 2130903388, 2130903389, 2130903683, 2130903740, 2130903747, 2130903794, 2130903805, 2130903817, 2130903902, 2130903955, 2130903956, 2130903957, 2130903958, 2130903959, 2130904121, 2130904122, 2130904123};
    public static final int[] STYLEABLE_94 = {16843126, 16843465, 2130903821};
    public static final int[] STYLEABLE_95 = {2130903969};
    public static final int[] STYLEABLE_96 = {16842972, 16843551, 2130903652, 2130903789, 2130904165};
    public static final int[] STYLEABLE_97 = {2130903735};
    public static final int[] STYLEABLE_98 = {2130903757, 2130904158};
    public static final int[] STYLEABLE_99 = {2130903823, 2130903829};
    public static final int[] STYLEABLE_100 = {16842948, 16842987, 16842993, 2130903473, 2130903474, 2130903475, 2130903476, 2130903477, 2130903612, 2130903900, 2130903949, 2130903961};
    public static final int[] STYLEABLE_101 = {2130903567};
    public static final int[] STYLEABLE_102 = {2130903137};
    public static final int[] STYLEABLE_103 = {16842970, 16843039, 16843296, 16843364, 2130903252, 2130903289, 2130903354, 2130903517, 2130903548, 2130903609, 2130903883, 2130903884, 2130903911, 2130903912, 2130903981, 2130903990, 2130904166};
    public static final int[] STYLEABLE_104 = {2130903316, 2130903317, 2130903318, 2130903319, 2130903320, 2130903322, 2130903323, 2130903324, 2130903325, 2130903326};
    public static final int[] STYLEABLE_105 = {2130903305, 2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903311, 2130903923, 2130903926, 2130903978, 2130903979};
    public static final int[] STYLEABLE_106 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130903519, 2130903520, 2130903600, 2130903601, 2130904081, 2130904082, 2130904083, 2130904084, 2130904085, 2130904089, 2130904090, 2130904091, 2130904095, 2130904125, 2130904126, 2130904127, 2130904129};
    public static final int[] STYLEABLE_107 = {2130903946, 2130903947, 2130903948};
    public static final int[] STYLEABLE_108 = {16843039, 2130903077, 2130903095, 2130903118, 2130903121, 2130903122, 2130903410, 2130903741};
    public static final int[] STYLEABLE_109 = {16842930, 16843126, 16843131, 16843362, 2130903860};
    public static final int[] STYLEABLE_110 = {16842960, 2130903296};
    public static final int[] STYLEABLE_111 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * STYLEABLE_112 holds only 16843161, the value found at position 1 of STYLEABLE_9 and position
     * 0 of STYLEABLE_10.
     */
    public static final int[] STYLEABLE_112 = {16843161};
    public static final int[] STYLEABLE_113 = {2130903355};
    public static final int[] STYLEABLE_114 = {16843044, 16843045, 16843074, 2130903937, 2130903954, 2130903994, 2130903995, 2130903999, 2130904086, 2130904087, 2130904088, 2130904124, 2130904131, 2130904132};
    public static final int[] STYLEABLE_115 = {2130904155};
    public static final int[] STYLEABLE_116 = {16842754, 16842994, 16843087};
    /**
     * The 26 entries run nearly consecutively from 2130904002 to 2130904028, but 2130904025 does
     * not appear. From position 23 on, an entry therefore exceeds the first value by one more than
     * its position: position 23 holds 2130904026, not 2130904025.
     */
    public static final int[] STYLEABLE_117 = {2130904002, 2130904003, 2130904004, 2130904005, 2130904006, 2130904007, 2130904008, 2130904009, 2130904010, 2130904011, 2130904012, 2130904013, 2130904014, 2130904015, 2130904016, 2130904017, 2130904018, 2130904019, 2130904020, 2130904021, 2130904022, 2130904023, 2130904024, 2130904026, 2130904027, 2130904028};
    public static final int[] STYLEABLE_118 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903500, 2130903509, 2130904034, 2130904068};
    public static final int[] STYLEABLE_119 = {2130904066};
    /**
     * STYLEABLE_120 holds 65 entries in ascending order. Its highest constant, INDEX_64, reads the
     * last one, 2130903989, and index 65 would be out of bounds.
     */
    public static final int[] STYLEABLE_120 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903327, 2130903328, 2130903329, 2130903330, 2130903331, 2130903332, 2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422, 2130903429, 2130903430, 2130903431, 2130903432, 2130903433, 2130903434, 2130903435, 2130903439, 2130903523, 2130903524, 2130903525, 2130903526, 2130903531, 2130903532, 2130903533, 2130903534, 2130903835, 2130903836, 2130903837, 2130903838, 2130903839, 2130903849, 2130903850, 2130903851, 2130903873, 2130903874, 2130903875, 2130903923, 2130903926, 2130903964, 2130903965, 2130903966, 2130903967, 2130903968, 2130903987, 2130903988, 2130903989};
    public static final int[] STYLEABLE_121 = {16842804, 2130903423, 2130903424};
    public static final int[] STYLEABLE_122 = {16842927, 16843072, 2130903170, 2130903260, 2130903261, 2130903299, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304, 2130903703, 2130903704, 2130903742, 2130903750, 2130903798, 2130903799, 2130903860, 2130903982, 2130903984, 2130903985, 2130904098, 2130904102, 2130904103, 2130904104, 2130904105, 2130904106, 2130904107, 2130904108, 2130904109};
    public static final int[] STYLEABLE_123 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903121};
    public static final int[] STYLEABLE_124 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130904133};
    public static final int[] STYLEABLE_125 = {16842960, 2130903111, 2130903292, 2130903293, 2130903405, 2130903611, 2130903786, 2130903840, 2130903962, 2130904134, 2130904136};
    public static final int[] STYLEABLE_126 = {2130903296, 2130903896, 2130903897, 2130903898, 2130903899};
    public static final int[] STYLEABLE_127 = {16842752, 16842970, 2130903825, 2130903828, 2130904078};
    public static final int[] STYLEABLE_128 = {16842964, 2130903121, 2130903122};
    public static final int[] STYLEABLE_129 = {16842948};
    /**
     * STYLEABLE_130 closes the list with three entries and no constants. Its first value,
     * 16842960, also begins STYLEABLE_9, STYLEABLE_110 and STYLEABLE_125, each a separate array.
     */
    public static final int[] STYLEABLE_130 = {16842960, 16842994, 16842995};
}
