/*
 * Turns the JSON 'when' object of a rule into a tree of RuleCondition records, and evaluates that
 * tree against a RuleContext. parse walks every known key and recurses for all, any and not. It
 * adds problems to the caller's issues list instead of throwing. Parts that fail to parse become
 * Never nodes, and absent parts become Always. Each evaluate returns a RuleEvaluation whose trace
 * lists the entries of child nodes before the PASS/FAIL line of their parent. collectStructureIds
 * gathers the structure ids named anywhere in the tree.
 */
package com.od105.bossmusic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class RuleConditions {

    /**
     * Only these keys escape the 'Unknown condition field' warning, so a typo such as 'biomes' is
     * reported but otherwise ignored.
     */
    private static final Set<String> KNOWN_KEYS = Set.of(
            "all", "any", "not", "entity", "entity_tag", "entity_namespace", "radius",
            "health_below", "health_above", "synced_data", "dimension", "biome", "biome_tag",
            "structure", "min_y", "max_y", "time_after", "time_before", "weather", "advancement",
            "held_item", "held_item_tag", "equipped_item", "equipped_item_tag", "effect",
            "server_trigger"
    );

    /**
     * Any one of these keys makes parse build a single NearbyEntity from all of them together, so
     * 'radius' alone still starts entity parsing and then fails for lack of a selector.
     */
    private static final Set<String> ENTITY_KEYS = Set.of(
            "entity", "entity_tag", "entity_namespace", "radius", "health_below", "health_above", "synced_data"
    );

    private RuleConditions() {
    }

    /**
     * A missing or JSON null element gives Always, so a rule without 'when' always matches.
     * Sibling keys in one object are combined with AND: for
     * {"dimension":"minecraft:the_nether","min_y":0} the list holds Dimension and Altitude(0,
     * 2048), and the result is All of both. Recursion through composite and 'not' passes the same
     * issues list, so nested problems collect in one place.
     */
    public static RuleCondition parse(JsonElement element, String packFile, String ruleId,
                                      List<RuleValidationIssue> issues) {
        if (element == null || element.isJsonNull()) {
            return new Always();
        }
        // A string, number or array here is an error and yields a condition that never matches.
        if (!element.isJsonObject()) {
            issues.add(error(packFile, ruleId, "'when' must be an object"));
            return new Never("invalid condition object");
        }

        JsonObject object = element.getAsJsonObject();
        List<RuleCondition> conditions = new ArrayList<>();

        if (object.has("all")) {
            conditions.add(composite(object.get("all"), true, packFile, ruleId, issues));
        }
        if (object.has("any")) {
            conditions.add(composite(object.get("any"), false, packFile, ruleId, issues));
        }
        if (object.has("not")) {
            conditions.add(new Not(parse(object.get("not"), packFile, ruleId, issues)));
        }

        // Entity keys are not handled one by one; entity() reads them all at once to build one
        // filter.
        if (object.keySet().stream().anyMatch(ENTITY_KEYS::contains)) {
            conditions.add(entity(object, packFile, ruleId, issues));
        }
        addId(object, "dimension", packFile, ruleId, issues, id -> conditions.add(new Dimension(id)));
        addId(object, "biome", packFile, ruleId, issues, id -> conditions.add(new BiomeId(id)));
        addId(object, "biome_tag", packFile, ruleId, issues,
                id -> conditions.add(new BiomeTag(class_6862.method_40092(class_7924.field_41236, id))));
        addId(object, "structure", packFile, ruleId, issues, id -> conditions.add(new Structure(id)));
        // A missing bound defaults to -2048 or 2048, so giving only min_y leaves the top open.
        if (object.has("min_y") || object.has("max_y")) {
            conditions.add(new Altitude(number(object, "min_y", -2048), number(object, "max_y", 2048)));
        }
        // Missing bounds default to 0 and 23999, the full range of dayTime(); for example, only
        // time_after 13000 gives [13000, 23999].
        if (object.has("time_after") || object.has("time_before")) {
            conditions.add(new TimeRange(integer(object, "time_after", 0), integer(object, "time_before", 23999)));
        }
        if (object.has("weather")) {
            conditions.add(new Weather(object.get("weather").getAsString()));
        }
        addId(object, "advancement", packFile, ruleId, issues, id -> conditions.add(new Advancement(id)));
        addId(object, "held_item", packFile, ruleId, issues, id -> conditions.add(new ItemId(id, false)));
        addId(object, "held_item_tag", packFile, ruleId, issues,
                id -> conditions.add(new ItemTag(class_6862.method_40092(class_7924.field_41197, id), false)));
        addId(object, "equipped_item", packFile, ruleId, issues, id -> conditions.add(new ItemId(id, true)));
        addId(object, "equipped_item_tag", packFile, ruleId, issues,
                id -> conditions.add(new ItemTag(class_6862.method_40092(class_7924.field_41197, id), true)));
        addId(object, "effect", packFile, ruleId, issues, id -> conditions.add(new Effect(id)));
        addId(object, "server_trigger", packFile, ruleId, issues, id -> conditions.add(new ServerTrigger(id)));

        // Unknown keys only warn; the recognised keys in the same object still take effect.
        for (String key : object.keySet()) {
            if (!KNOWN_KEYS.contains(key)) {
                issues.add(warning(packFile, ruleId, "Unknown condition field '" + key + "'"));
            }
        }

        // An object with only unknown keys also ends here, as does one whose ids all failed to
        // parse, since addId then adds nothing. For example, {"dimension":"bad id"} records an
        // error but returns Always.
        if (conditions.isEmpty()) {
            return new Always();
        }
        // A single condition is returned unwrapped, which keeps an extra all(1) line out of the
        // trace.
        return conditions.size() == 1 ? conditions.getFirst() : new All(conditions);
    }

    /**
     * Each array element goes through parse, so every child is itself an object with the same keys
     * and implicit AND. An empty list is kept but warned about: All of nothing always passes and
     * Any of nothing always fails.
     */
    private static RuleCondition composite(JsonElement element, boolean all, String packFile, String ruleId,
                                           List<RuleValidationIssue> issues) {
        if (!element.isJsonArray()) {
            issues.add(error(packFile, ruleId, "'" + (all ? "all" : "any") + "' must be a list"));
            return new Never("invalid composite");
        }
        List<RuleCondition> children = new ArrayList<>();
        for (JsonElement child : element.getAsJsonArray()) {
            children.add(parse(child, packFile, ruleId, issues));
        }
        if (children.isEmpty()) {
            issues.add(warning(packFile, ruleId, "Empty '" + (all ? "all" : "any") + "' condition"));
        }
        return all ? new All(children) : new Any(children);
    }

    /**
     * At least one of entity, entity_tag or a non-blank entity_namespace must be present, or the
     * result is a Never.
     */
    private static RuleCondition entity(JsonObject object, String packFile, String ruleId,
                                        List<RuleValidationIssue> issues) {
        class_2960 id = optionalId(object, "entity", packFile, ruleId, issues);
        class_2960 tagId = optionalId(object, "entity_tag", packFile, ruleId, issues);
        class_6862<class_1299<?>> tag = tagId == null ? null : class_6862.method_40092(class_7924.field_41266, tagId);
        // Trimmed and lower-cased with Locale.ROOT, so ' Minecraft ' compares as 'minecraft'.
        String namespace = object.has("entity_namespace")
                ? object.get("entity_namespace").getAsString().trim().toLowerCase(Locale.ROOT) : null;
        // Defaults to 48 and is raised to at least 1, so 0.5 or a negative value becomes 1.
        double radius = Math.max(1.0D, number(object, "radius", 48.0D));
        // NaN marks an unset health bound; evaluate skips that test when the bound is NaN.
        double below = number(object, "health_below", Double.NaN);
        double above = number(object, "health_above", Double.NaN);
        Track.SyncedDataCondition synced = null;
        // data_id and equals are required, and type is optional. On any failure, such as a missing
        // field or a non-object value, an error is recorded and synced stays null. The condition
        // is then built without a synced-data filter.
        if (object.has("synced_data")) {
            try {
                JsonObject source = object.getAsJsonObject("synced_data");
                synced = new Track.SyncedDataCondition(
                        source.get("data_id").getAsInt(),
                        source.has("type") ? source.get("type").getAsString() : null,
                        source.get("equals").getAsString()
                );
            } catch (RuntimeException exception) {
                issues.add(error(packFile, ruleId, "Invalid synced_data condition"));
            }
        }
        if (id == null && tag == null && (namespace == null || namespace.isBlank())) {
            issues.add(error(packFile, ruleId, "Entity condition requires entity, entity_tag or entity_namespace"));
            return new Never("entity selector missing");
        }
        return new NearbyEntity(id, tag, namespace, radius, below, above, synced);
    }

    /**
     * A condition is added only for a valid id. A missing or invalid field adds nothing, and
     * optionalId has already reported the invalid case.
     */
    private static void addId(JsonObject object, String field, String packFile, String ruleId,
                              List<RuleValidationIssue> issues, Consumer<class_2960> consumer) {
        class_2960 id = optionalId(object, field, packFile, ruleId, issues);
        if (id != null) {
            consumer.accept(id);
        }
    }

    /**
     * Returns null when the field is absent or its value is not a valid resource id string. An id
     * missing from the entity, item or effect registry is only warned about and still returned, so
     * it can never match at runtime.
     */
    private static @Nullable class_2960 optionalId(JsonObject object, String field, String packFile,
                                                   String ruleId, List<RuleValidationIssue> issues) {
        if (!object.has(field)) {
            return null;
        }
        // Numbers and booleans are primitives too, so they reach method_12829 in their string
        // form; objects and arrays go straight to null.
        class_2960 id = object.get(field).isJsonPrimitive()
                ? class_2960.method_12829(object.get(field).getAsString().trim()) : null;
        if (id == null) {
            issues.add(error(packFile, ruleId, "Invalid resource ID in '" + field + "'"));
        } else if (field.equals("entity") && !class_7923.field_41177.method_10250(id)) {
            issues.add(warning(packFile, ruleId, "Unknown entity ID '" + id + "'"));
        } else if ((field.equals("held_item") || field.equals("equipped_item"))
                && !class_7923.field_41178.method_10250(id)) {
            issues.add(warning(packFile, ruleId, "Unknown item ID '" + id + "'"));
        } else if (field.equals("effect") && !class_7923.field_41174.method_10250(id)) {
            issues.add(warning(packFile, ruleId, "Unknown effect ID '" + id + "'"));
        }
        return id;
    }

    /**
     * A present value of the wrong type falls back silently with no issue recorded; for example,
     * "min_y": "low" yields the fallback -2048.
     */
    private static double number(JsonObject object, String field, double fallback) {
        try {
            return object.has(field) ? object.get(field).getAsDouble() : fallback;
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * As in number, a value that cannot be read as an int falls back silently.
     */
    private static int integer(JsonObject object, String field, int fallback) {
        try {
            return object.has(field) ? object.get(field).getAsInt() : fallback;
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    private static RuleValidationIssue error(String packFile, String ruleId, String description) {
        return new RuleValidationIssue(RuleValidationIssue.Severity.ERROR, packFile, ruleId, description);
    }

    private static RuleValidationIssue warning(String packFile, String ruleId, String description) {
        return new RuleValidationIssue(RuleValidationIssue.Severity.WARNING, packFile, ruleId, description);
    }

    /**
     * Used for an absent or empty 'when'; always matches and traces 'always'.
     */
    private record Always() implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            return RuleEvaluation.of(true, "always");
        }
    }

    /**
     * Used wherever parsing failed; the reason becomes the trace entry, so a failed rule shows why
     * it never matched.
     */
    private record Never(String reason) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            return RuleEvaluation.of(false, reason);
        }
    }

    private record All(List<RuleCondition> children) implements RuleCondition {
        public All {
            children = List.copyOf(children);
        }

        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            // Each child is evaluated even after one fails, so the trace shows every child,
            // followed by this node's summary line.
            boolean result = true;
            List<String> trace = new ArrayList<>();
            for (RuleCondition child : children) {
                RuleEvaluation evaluation = child.evaluate(context);
                result &= evaluation.matches();
                trace.addAll(evaluation.trace());
            }
            trace.add((result ? "PASS " : "FAIL ") + "all(" + children.size() + ")");
            return new RuleEvaluation(result, trace);
        }

        @Override
        public void collectStructureIds(Set<class_2960> result) {
            children.forEach(child -> child.collectStructureIds(result));
        }
    }

    private record Any(List<RuleCondition> children) implements RuleCondition {
        public Any {
            children = List.copyOf(children);
        }

        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            // Starts false, so an empty Any fails. Like All, it does not stop at the first match,
            // which keeps the full trace.
            boolean result = false;
            List<String> trace = new ArrayList<>();
            for (RuleCondition child : children) {
                RuleEvaluation evaluation = child.evaluate(context);
                result |= evaluation.matches();
                trace.addAll(evaluation.trace());
            }
            trace.add((result ? "PASS " : "FAIL ") + "any(" + children.size() + ")");
            return new RuleEvaluation(result, trace);
        }

        @Override
        public void collectStructureIds(Set<class_2960> result) {
            children.forEach(child -> child.collectStructureIds(result));
        }
    }

    private record Not(RuleCondition child) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            RuleEvaluation evaluation = child.evaluate(context);
            List<String> trace = new ArrayList<>(evaluation.trace());
            // Inverts the child's result and adds its own line after the child's entries.
            trace.add((!evaluation.matches() ? "PASS " : "FAIL ") + "not");
            return new RuleEvaluation(!evaluation.matches(), trace);
        }

        @Override
        public void collectStructureIds(Set<class_2960> result) {
            child.collectStructureIds(result);
        }
    }

    private record Dimension(class_2960 id) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            return RuleEvaluation.of(id.equals(context.dimension()), "dimension=" + id);
        }
    }

    private record BiomeId(class_2960 id) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            // biome() gives null without a world or player, and null never equals id, so the test
            // fails then.
            return RuleEvaluation.of(id.equals(context.biome()), "biome=" + id);
        }
    }

    private record BiomeTag(class_6862<class_1959> tag) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            return RuleEvaluation.of(context.biomeIs(tag), "biome_tag=#" + tag.comp_327());
        }
    }

    /**
     * Answers from the structure set handed to the context, and reports its id to
     * collectStructureIds.
     */
    private record Structure(class_2960 id) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            return RuleEvaluation.of(context.insideStructure(id), "structure=" + id);
        }

        @Override
        public void collectStructureIds(Set<class_2960> result) {
            result.add(id);
        }
    }

    private record Altitude(double min, double max) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            // Both bounds are inclusive: with min 0 and max 64, y = 64.0 matches and 64.1 does
            // not.
            double y = context.player().method_23318();
            return RuleEvaluation.of(y >= min && y <= max, "altitude=" + Math.round(y) + " in [" + min + "," + max + "]");
        }
    }

    private record TimeRange(int after, int before) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            // With after 13000 and before 1000, time 20000 passes (>= 13000) and 500 passes (<=
            // 1000), while 5000 fails. Equal bounds match that single value only.
            long time = context.dayTime();
            // When after > before the range wraps around the end of the day.
            boolean result = after <= before
                    ? time >= after && time <= before
                    : time >= after || time <= before;
            return RuleEvaluation.of(result, "time=" + time + " in [" + after + "," + before + "]");
        }
    }

    private record Weather(String requested) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            // Case-insensitive against 'clear', 'rain' or 'thunder' from the context, so 'Rain'
            // matches; the trace shows the lower-cased form.
            return RuleEvaluation.of(requested.equalsIgnoreCase(context.weather()), "weather=" + requested.toLowerCase(Locale.ROOT));
        }
    }

    private record Advancement(class_2960 id) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            return RuleEvaluation.of(context.advancementDone(id), "advancement=" + id);
        }
    }

    private record ItemId(class_2960 id, boolean equipped) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            // equipped picks which stacks RuleContext.itemStacks returns; the trace prefix mirrors
            // the JSON key.
            return RuleEvaluation.of(context.hasItem(id, equipped), (equipped ? "equipped_item=" : "held_item=") + id);
        }
    }

    private record ItemTag(class_6862<class_1792> tag, boolean equipped) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            return RuleEvaluation.of(context.hasItem(tag, equipped),
                    (equipped ? "equipped_item_tag=#" : "held_item_tag=#") + tag.comp_327());
        }
    }

    private record Effect(class_2960 id) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            return RuleEvaluation.of(context.hasEffect(id), "effect=" + id);
        }
    }

    private record ServerTrigger(class_2960 id) implements RuleCondition {
        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            return RuleEvaluation.of(context.serverTriggered(id), "server_trigger=" + id);
        }
    }

    private record NearbyEntity(@Nullable class_2960 id, @Nullable class_6862<class_1299<?>> tag,
                                @Nullable String namespace, double radius, double healthBelow,
                                double healthAbove, @Nullable Track.SyncedDataCondition synced) implements RuleCondition {

        @Override
        public RuleEvaluation evaluate(RuleContext context) {
            // Distances are compared squared: radius 48 gives 2304, so an entity 50 blocks away
            // (2500) is skipped.
            double squaredRadius = radius * radius;
            class_1297 nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            // An entity must pass every filter that is set. Any such entity makes the condition
            // true; the nearest one is tracked only for the trace.
            for (class_1297 entity : context.entities()) {
                class_2960 entityId = RuleContext.entityId(entity);
                if (id != null && !id.equals(entityId)) {
                    continue;
                }
                if (tag != null && !entity.method_5864().method_20210(tag)) {
                    continue;
                }
                // A blank namespace imposes no filter here.
                if (namespace != null && !namespace.isBlank() && !namespace.equals(entityId.method_12836())) {
                    continue;
                }
                double distance = entity.method_5858(context.player());
                if (distance > squaredRadius) {
                    continue;
                }
                double health = RuleContext.healthRatio(entity);
                // Health bounds are inclusive and use the ratio from RuleContext.healthRatio; for
                // example, health_below 0.5 passes an entity at 100 of 200. An entity with a NaN
                // ratio is rejected whenever either bound is set.
                if (!Double.isNaN(healthBelow) && (Double.isNaN(health) || health > healthBelow)) {
                    continue;
                }
                if (!Double.isNaN(healthAbove) && (Double.isNaN(health) || health < healthAbove)) {
                    continue;
                }
                // Applied only when synced_data parsed successfully.
                if (synced != null && !synced.matches(entity)) {
                    continue;
                }
                if (distance < nearestDistance) {
                    nearest = entity;
                    nearestDistance = distance;
                }
            }
            // The trace names the first selector set, in the order id, tag, namespace. The nearest
            // distance is rounded from the square root, so a squared distance of 400 shows
            // 'nearest=20m'.
            String target = id != null ? id.toString()
                    : tag != null ? "#" + tag.comp_327() : namespace + ":*";
            return RuleEvaluation.of(nearest != null, "entity=" + target + " radius=" + radius
                    + (nearest != null ? " nearest=" + Math.round(Math.sqrt(nearestDistance)) + "m" : ""));
        }
    }
}
