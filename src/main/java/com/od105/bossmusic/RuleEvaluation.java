package com.od105.bossmusic;

import java.util.List;

/**
 * The result of evaluating a rule condition, with one trace line per condition checked. Each line
 * starts with "PASS " or "FAIL ", so callers can pick out the first failure.
 */
public record RuleEvaluation(boolean matches, List<String> trace) {
    public RuleEvaluation {
        // The copy stops callers from changing the trace through their own list, and List.copyOf
        // throws on a null list or a null line.
        trace = List.copyOf(trace);
    }

    public static RuleEvaluation of(boolean matches, String description) {
        return new RuleEvaluation(matches, List.of((matches ? "PASS " : "FAIL ") + description));
    }
}
