package com.telsario.literature.tts;

import java.util.Arrays;
import java.util.List;

/**
 * The engine's speed values ("0" slowest to "9"), indexed by the stored speed level.
 */
public class TtsSpeeds {

    public static final List<String> SPEEDS = Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
}
