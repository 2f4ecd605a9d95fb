/*
 * Mutable holder for one camera mode's settings: white balance starts at 1, focus at -1.0,
 * ecPercent at 0.5, and the rest at zero.
 */
package com.evtetix.proshot2;

public class CameraModeSettings
{
        public int shutterIndex;
        public int isoIndex;
        public int wbValue = 1;
        public int flashValue;
        public int manualWBValue;
        public float focusValue = -1.0f;
        public float ecPercent = 0.5f;

}
