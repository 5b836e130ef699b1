package com.od105.bossmusic;

import javax.annotation.Nullable;

/** A problem found while loading rule packs; source is the pack file (or folder) it came from. */
public record RuleValidationIssue(Severity severity, String source, @Nullable String ruleId, String message) {
    public enum Severity { ERROR, WARNING }

    /**
     * The one line shown in the log and in chat, e.g. "ERROR example.json [example:boss]: Audio
     * file not found: boss.ogg". The rule part is left out when there is no rule id.
     */
    @Override
    public String toString() {
        // A null rule id and an empty one both drop the brackets. Severity prints as "ERROR" or
        // "WARNING".
        return severity + " " + source + (ruleId == null || ruleId.isEmpty() ? "" : " [" + ruleId + "]") + ": " + message;
    }
}
