/*
 * Gives each flex box enum constant a small fixed case number, indexed by the constant's ordinal.
 * This lets switches branch on int case labels that stay the same even if the enum constants are
 * reordered. Each table is sized by its enum's values() length and filled once in the static
 * initializer. Any ordinal without an entry keeps 0, which none of the numbered cases use. Each
 * store sits in its own try, so a constant missing at run time (NoSuchFieldError) leaves only that
 * slot at 0 and does not fail class initialization.
 */
package com.calreren.sdk.infra;

import com.calreren.sdk.box.JGOFlexBox;

/**
 * Ordinal lookup tables used by switches over the flex box enums.
 */
public final class FlexBoxSwitchMaps {
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOFlexBox$JustifyContent;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOFlexBox$Wrap;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOFlexBox$ChildLayoutAttributes$AlignSelf;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOFlexBox$AlignItems;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOFlexBox$AlignContent;
    public static final int[] $SwitchMap$com$calreren$sdk$box$JGOFlexBox$Direction;

    static {
        // For example, if FLEX_START had ordinal 0 and CENTER ordinal 1, this array would start
        // {1, 2, ...}. A switch on CENTER would then read index 1 and take case 2.
        int[] justifyContent = new int[JGOFlexBox.JustifyContent.values().length];
        try {
            justifyContent[JGOFlexBox.JustifyContent.FLEX_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            justifyContent[JGOFlexBox.JustifyContent.CENTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            justifyContent[JGOFlexBox.JustifyContent.FLEX_END.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            justifyContent[JGOFlexBox.JustifyContent.SPACE_AROUND.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            justifyContent[JGOFlexBox.JustifyContent.SPACE_BETWEEN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            justifyContent[JGOFlexBox.JustifyContent.SPACE_EVENLY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // Each field is set only after its array is fully filled. Class initialization finishes
        // before any other class can read the field.
        $SwitchMap$com$calreren$sdk$box$JGOFlexBox$JustifyContent = justifyContent;
        // The three Wrap constants get 1 to 3. A Wrap constant with no entry here reads 0.
        int[] wrap = new int[JGOFlexBox.Wrap.values().length];
        try {
            wrap[JGOFlexBox.Wrap.NO_WRAP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            wrap[JGOFlexBox.Wrap.WRAP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            wrap[JGOFlexBox.Wrap.WRAP_REVERSE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$calreren$sdk$box$JGOFlexBox$Wrap = wrap;
        // Numbering is separate for each table: CENTER is 3 here, 2 in justifyContent and 1 in
        // alignItems. Read each enum only through its own array.
        int[] alignSelf = new int[JGOFlexBox.ChildLayoutAttributes.AlignSelf.values().length];
        try {
            alignSelf[JGOFlexBox.ChildLayoutAttributes.AlignSelf.FLEX_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            alignSelf[JGOFlexBox.ChildLayoutAttributes.AlignSelf.FLEX_END.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            alignSelf[JGOFlexBox.ChildLayoutAttributes.AlignSelf.CENTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            alignSelf[JGOFlexBox.ChildLayoutAttributes.AlignSelf.STRETCH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            alignSelf[JGOFlexBox.ChildLayoutAttributes.AlignSelf.BASELINE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            alignSelf[JGOFlexBox.ChildLayoutAttributes.AlignSelf.AUTO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$calreren$sdk$box$JGOFlexBox$ChildLayoutAttributes$AlignSelf = alignSelf;
        // Five entries only: AlignItems has no SPACE_ cases in this table.
        int[] alignItems = new int[JGOFlexBox.AlignItems.values().length];
        try {
            alignItems[JGOFlexBox.AlignItems.CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            alignItems[JGOFlexBox.AlignItems.STRETCH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            alignItems[JGOFlexBox.AlignItems.FLEX_START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            alignItems[JGOFlexBox.AlignItems.FLEX_END.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            alignItems[JGOFlexBox.AlignItems.BASELINE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$calreren$sdk$box$JGOFlexBox$AlignItems = alignItems;
        // Six entries, matching justifyContent's spacing cases, but with no BASELINE.
        int[] alignContent = new int[JGOFlexBox.AlignContent.values().length];
        try {
            alignContent[JGOFlexBox.AlignContent.CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            alignContent[JGOFlexBox.AlignContent.STRETCH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            alignContent[JGOFlexBox.AlignContent.FLEX_START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            alignContent[JGOFlexBox.AlignContent.FLEX_END.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            alignContent[JGOFlexBox.AlignContent.SPACE_AROUND.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            alignContent[JGOFlexBox.AlignContent.SPACE_BETWEEN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$calreren$sdk$box$JGOFlexBox$AlignContent = alignContent;
        // Column variants are numbered first: COLUMN is 1 and COLUMN_REVERSE is 2, then ROW is 3
        // and ROW_REVERSE is 4.
        int[] direction = new int[JGOFlexBox.Direction.values().length];
        try {
            direction[JGOFlexBox.Direction.COLUMN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            direction[JGOFlexBox.Direction.COLUMN_REVERSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            direction[JGOFlexBox.Direction.ROW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            direction[JGOFlexBox.Direction.ROW_REVERSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$calreren$sdk$box$JGOFlexBox$Direction = direction;
    }
}
