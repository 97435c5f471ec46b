/*
 * Holds static lookup tables for six frames and a few app-wide flags. The tables share index
 * order: the switches map animalframe1 through animalframe6 to entries 0 through 5 of
 * framePositions and frameCorners. A seventh frame therefore needs a row in each table plus a case
 * in both switches. Lookups take a drawable resource id and return null for any id outside the
 * six.
 */
package com.pelrario.catinphone.animalphotoframes.data;

import com.pelrario.catinphone.R;

public class FrameData {
    /**
     * Mutable statics shared by every user of the class; within this class only frameChosen is
     * ever written.
     */
    public static Integer[] photos;
    public static boolean frameChosen;
    public static boolean hasPhoto;
    public static boolean hasSelection;
    public static boolean isLandscape;

    public static Integer[] thumbnailResIds = new Integer[] {
            R.drawable.f_thumb1,
            R.drawable.f_thumb2,
            R.drawable.f_thumb3,
            R.drawable.f_thumb4,
            R.drawable.f_thumb5,
            R.drawable.f_thumb6
    };

    /**
     * Plain int resource ids for the full-size frames, in the same order as the switch cases
     * below.
     */
    public static int[] frameResIds = new int[] {
        R.drawable.animalframe1,
        R.drawable.animalframe2,
        R.drawable.animalframe3,
        R.drawable.animalframe4,
        R.drawable.animalframe5,
        R.drawable.animalframe6
    };

    /**
     * One row of four values per frame; in all six rows the last two values are zero.
     */
    public static float[][][] framePositions = new float[][][] {
            {
                    {509, 280, 0, 0}
            },
            {
                    {340, 229, 0, 0}
            },
            {
                    {517, 229, 0, 0}
            },
            {
                    {309, 219, 0, 0}
            },
            {
                    {444, 285, 0, 0}
            },
            {
                    {476, 307, 0, 0}
            }
    };

    /**
     * Per frame, one quadrilateral of four x, y points. In the shown data they run clockwise from
     * the top-left corner, e.g. frame 1 spans 300..710 by 82..404.
     */
    public static final float[][][][] frameCorners = new float[][][][]{
            {
                    {
                            {300F, 82F},
                            {710F, 82F},
                            {710F, 404F},
                            {300F, 404F}
                    }
            },
            {
                    {
                            {36F, 67F},
                            {569F, 28F},
                            {589F, 463F},
                            {120F, 473F}
                    }
            },
            {
                    {
                            {269F, 94F},
                            {756F, 94F},
                            {756F, 404F},
                            {268F, 404F}
                    }
            },
            {
                    {
                            {66F, 66F},
                            {574F, 97F},
                            {554F, 409F},
                            {58F, 379F}
                    }
            },
            {
                    {
                            {229F, 150F},
                            {658F, 150F},
                            {658F, 451F},
                            {216F, 451F}
                    }
            },
            {
                    {
                            {204F, 173F},
                            {741F, 173F},
                            {741F, 466F},
                            {204F, 466F}
                    }
            }
    };

    /**
     * Returns the shared row array itself, so writes through the result change the table. A
     * matching id also sets frameChosen, which nothing here clears.
     */
    public static float[][] getFramePosition(int resId) {
        float[][] framePosition = null;
        // An unmatched id falls through with null and leaves frameChosen as it was.
        switch (resId) {
            case R.drawable.animalframe1:
                framePosition = framePositions[0];
                frameChosen = true;
                break;
            case R.drawable.animalframe2:
                framePosition = framePositions[1];
                frameChosen = true;
                break;
            case R.drawable.animalframe3:
                framePosition = framePositions[2];
                frameChosen = true;
                break;
            case R.drawable.animalframe4:
                framePosition = framePositions[3];
                frameChosen = true;
                break;
            case R.drawable.animalframe5:
                framePosition = framePositions[4];
                frameChosen = true;
                break;
            case R.drawable.animalframe6:
                framePosition = framePositions[5];
                frameChosen = true;
                break;
        }
        return framePosition;
    }

    /**
     * Same id-to-index mapping as getFramePosition but with no effect on frameChosen, e.g.
     * animalframe3 returns frameCorners[2].
     */
    public static float[][][] getFrameCorners(int resId) {
        float[][][] frameBorders = null;
        switch (resId) {
            case R.drawable.animalframe1:
                frameBorders = frameCorners[0];
                break;
            case R.drawable.animalframe2:
                frameBorders = frameCorners[1];
                break;
            case R.drawable.animalframe3:
                frameBorders = frameCorners[2];
                break;
            case R.drawable.animalframe4:
                frameBorders = frameCorners[3];
                break;
            case R.drawable.animalframe5:
                frameBorders = frameCorners[4];
                break;
            case R.drawable.animalframe6:
                frameBorders = frameCorners[5];
                break;
        }
        return frameBorders;
    }
}
