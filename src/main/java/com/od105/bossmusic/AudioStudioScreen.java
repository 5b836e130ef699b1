/*
 * Form editor that edits a StudioPackDraft one rule and one of four pages at a time. Each layout
 * pass rebuilds the widgets for the current page and stores its text fields in a map by id. Cycle
 * buttons write into the draft at once through their callbacks, while text fields are copied back
 * only by saveCurrentPage. Every action that changes page or rule, validates, previews or saves
 * calls saveCurrentPage first, so typed text is not lost when the widgets are rebuilt. Load,
 * validate, save and preview results go into the status line above the bottom buttons.
 */
package com.od105.bossmusic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

/** In-game form editor for pack metadata and rules. */
public final class AudioStudioScreen extends class_437 {
    /**
     * Caption text and position; each caption sits 10 pixels above its widget and is drawn every
     * frame from the labels list.
     */
    private record Label(class_2561 text, int x, int y) {
    }

    /**
     * Declaration order is the cycling order used by changePage: PACK, TRIGGER, AUDIO, MIX, then
     * back to PACK.
     */
    private enum Page {PACK, TRIGGER, AUDIO, MIX}

    private final class_437 previous;
    private final MusicFolder folder;
    private final StudioPackDraft draft;
    /**
     * Text fields of the current page only, keyed by the ids that saveCurrentPage reads; insertion
     * order is kept, so the first entry is the page's top-left field.
     */
    private final Map<String, class_342> fields = new LinkedHashMap<>();
    private final List<Label> labels = new ArrayList<>();

    /**
     * Index into draft.rules of the rule being edited; currentRule clamps it, so a stale value
     * still picks an existing rule.
     */
    private int ruleIndex;
    private Page page = Page.PACK;
    /**
     * Sound started by the last preview, kept so it can be stopped before the next preview and
     * when the screen closes.
     */
    @Nullable
    private StudioPreviewSound preview;
    private class_2561 status = class_2561.method_43471("screen.bossmusic.studio.ready")
            .method_27692(class_124.field_1080);

    public AudioStudioScreen(@Nullable class_437 previous, MusicFolder folder, StudioPackDraft draft) {
        super(class_2561.method_43471("screen.bossmusic.studio.title"));
        this.previous = previous;
        this.folder = folder;
        this.draft = draft;
    }

    /**
     * Starts from an empty draft and replaces it only when the path names an existing regular file
     * that loads. A load failure keeps the empty draft and puts the error message in the status
     * line instead. The screen shown at call time becomes the one returned to on close.
     */
    public static void open(class_310 client, MusicFolder folder, @Nullable Path file) {
        StudioPackDraft draft = new StudioPackDraft();
        class_2561 status = null;
        if (file != null && Files.isRegularFile(file)) {
            try {
                draft = StudioPackDraft.load(file);
            } catch (IOException | RuntimeException error) {
                status = class_2561.method_43469("screen.bossmusic.studio.load_failed", error.getMessage())
                        .method_27692(class_124.field_1061);
            }
        }
        class_437 parent = client.field_1755;
        AudioStudioScreen screen = new AudioStudioScreen(parent, folder, draft);
        if (status != null) screen.status = status;
        client.method_1507(screen);
    }

    @Override
    protected void method_25426() {
        // Both collections are rebuilt on each layout pass, so widgets from the previous page or
        // rule do not linger in them.
        fields.clear();
        labels.clear();
        int center = field_22789 / 2;
        // Field width is half the screen less margins, clamped to 120..205: at width 480,
        // (480-36)/2 = 222 becomes 205, giving left = 240-205-6 = 29 and right = 246; at width 300
        // it stays 132.
        int fieldWidth = Math.max(120, Math.min(205, (field_22789 - 36) / 2));
        int left = center - fieldWidth - 6;
        int right = center + 6;
        // Rows start at y 57 and sit 34 apart, leaving room for the caption drawn 10 pixels above
        // each widget.
        int row = 57;
        int rowSpace = 34;

        method_37063(class_4185.method_46430(class_2561.method_43470("◀"), button -> changePage(-1))
                .method_46434(center - 150, 25, 34, 20).method_46431());
        // Only shows the current page name; its click handler does nothing and field_22763 is set
        // false on it.
        class_4185 pageButton = method_37063(class_4185.method_46430(
                        class_2561.method_43471(pageKey()), button -> {
                })
                .method_46434(center - 110, 25, 220, 20).method_46431());
        pageButton.field_22763 = false;
        method_37063(class_4185.method_46430(class_2561.method_43470("▶"), button -> changePage(1))
                .method_46434(center + 116, 25, 34, 20).method_46431());

        // Fields are filled from the draft's stored strings; numbers such as priority and radius
        // stay text here and are not parsed by this screen.
        StudioPackDraft.Rule rule = currentRule();
        switch (page) {
            case PACK -> {
                addField("pack_id", left, row, fieldWidth, draft.packId, "screen.bossmusic.studio.pack_id");
                addField("pack_name", right, row, fieldWidth, draft.packName, "screen.bossmusic.studio.pack_name");
                addField("author", left, row + rowSpace, fieldWidth, draft.author, "screen.bossmusic.studio.author");
                addField("license", right, row + rowSpace, fieldWidth, draft.license, "screen.bossmusic.studio.license");
                addField("rule_id", left, row + rowSpace * 2, fieldWidth, rule.id, "screen.bossmusic.studio.rule_id");
                addField("priority", right, row + rowSpace * 2, fieldWidth, rule.priority,
                        "screen.bossmusic.studio.priority");
                addField("group", left, row + rowSpace * 3, fieldWidth, rule.group, "screen.bossmusic.studio.group");
                // The toggle writes draft.enabled immediately through its callback, which is why
                // saveCurrentPage has no entry for it.
                addCycle(class_5676.method_32613(draft.enabled)
                                .method_32617(right, row + rowSpace * 3, fieldWidth, 20,
                                        class_2561.method_43471("screen.bossmusic.studio.enabled"),
                                        (button, value) -> draft.enabled = value),
                        right, row + rowSpace * 3, "screen.bossmusic.studio.enabled");
            }
            case TRIGGER -> {
                addField("entity", left, row, fieldWidth, rule.entity, "screen.bossmusic.studio.entity");
                addField("radius", right, row, fieldWidth, rule.radius, "screen.bossmusic.studio.radius");
                addField("health", left, row + rowSpace, fieldWidth, rule.healthBelow, "screen.bossmusic.studio.health");
                addField("data_id", right, row + rowSpace, fieldWidth, rule.dataId, "screen.bossmusic.studio.data_id");
                addField("data_type", left, row + rowSpace * 2, fieldWidth, rule.dataType,
                        "screen.bossmusic.studio.data_type");
                addField("data_value", right, row + rowSpace * 2, fieldWidth, rule.dataValue,
                        "screen.bossmusic.studio.data_value");
            }
            case AUDIO -> {
                addField("intro", left, row, fieldWidth, rule.intro, "screen.bossmusic.studio.intro");
                addField("body", right, row, fieldWidth, rule.body, "screen.bossmusic.studio.body");
                addField("outro", left, row + rowSpace, fieldWidth, rule.outro, "screen.bossmusic.studio.outro");
                addField("stinger", right, row + rowSpace, fieldWidth, rule.stinger,
                        "screen.bossmusic.studio.stinger");
                // Choices come from all mode values, starting at the rule's current one, and each
                // change is written into the rule at once.
                class_5676<PlaybackSettings.Mode> mode = class_5676.<PlaybackSettings.Mode>method_32606(
                                value -> class_2561.method_43470(value.id()))
                        .method_32620(List.of(PlaybackSettings.Mode.values()))
                        .method_32619(rule.mode)
                        .method_32617(left, row + rowSpace * 2, fieldWidth, 20,
                                class_2561.method_43471("screen.bossmusic.studio.mode"),
                                (button, value) -> rule.mode = value);
                addCycle(mode, left, row + rowSpace * 2, "screen.bossmusic.studio.mode");
                addField("interval", right, row + rowSpace * 2, fieldWidth, rule.intervalSeconds,
                        "screen.bossmusic.studio.interval");
            }
            case MIX -> {
                addField("volume", left, row, fieldWidth, rule.volume, "screen.bossmusic.studio.volume");
                // Offers every class_3419 value by its method_14840 text; the choice goes straight
                // into rule.category.
                class_5676<class_3419> category = class_5676.<class_3419>method_32606(
                                value -> class_2561.method_43470(value.method_14840()))
                        .method_32620(List.of(class_3419.values()))
                        .method_32619(rule.category)
                        .method_32617(right, row, fieldWidth, 20,
                                class_2561.method_43471("screen.bossmusic.studio.category"),
                                (button, value) -> rule.category = value);
                addCycle(category, right, row, "screen.bossmusic.studio.category");
                addField("fade_in", left, row + rowSpace, fieldWidth, rule.fadeIn, "screen.bossmusic.studio.fade_in");
                addField("fade_out", right, row + rowSpace, fieldWidth, rule.fadeOut,
                        "screen.bossmusic.studio.fade_out");
                addField("subtitle", left, row + rowSpace * 2, fieldWidth, rule.subtitle,
                        "screen.bossmusic.studio.subtitle");
                addCycle(class_5676.method_32613(rule.muteOtherMusic)
                                .method_32617(right, row + rowSpace * 2, fieldWidth, 20,
                                        class_2561.method_43471("screen.bossmusic.studio.mute"),
                                        (button, value) -> rule.muteOtherMusic = value),
                        right, row + rowSpace * 2, "screen.bossmusic.studio.mute");
            }
        }

        addBottomButtons();
        // Passes the page's first field (pack_id, entity, intro or volume), or null if the map
        // were empty.
        method_48265(fields.values().stream().findFirst().orElse(null));
    }

    /**
     * Lays out two centred rows: four rule buttons with 2-pixel gaps at height-47, and five action
     * buttons with no gaps at height-23. Widths are a fifth of (screen width - 20), clamped to
     * 54..86 and 54..92; at width 480 the rule row is 4*86+3*2 = 350 wide starting at x 65, and
     * the action row is 5*92 = 460 wide starting at x 10.
     */
    private void addBottomButtons() {
        int smallWidth = Math.max(54, Math.min(86, (field_22789 - 20) / 5));
        int smallGap = 2;
        int smallTotal = smallWidth * 4 + smallGap * 3;
        int smallLeft = (field_22789 - smallTotal) / 2;
        int rowTop = field_22790 - 47;
        // The previous and next buttons show the one-based number of the current rule, so index 0
        // shows 1.
        method_37063(class_4185.method_46430(class_2561.method_43470("◀ " + (ruleIndex + 1)),
                        button -> changeRule(-1))
                .method_46434(smallLeft, rowTop, smallWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.bossmusic.studio.add"),
                        button -> addRule())
                .method_46434(smallLeft + smallWidth + smallGap, rowTop, smallWidth, 20).method_46431());
        class_4185 remove = method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.bossmusic.studio.remove"), button -> removeRule())
                .method_46434(smallLeft + (smallWidth + smallGap) * 2, rowTop, smallWidth, 20).method_46431());
        // field_22763 follows whether more than one rule exists, matching the guard in removeRule
        // that keeps at least one rule.
        remove.field_22763 = draft.rules.size() > 1;
        method_37063(class_4185.method_46430(class_2561.method_43470((ruleIndex + 1) + " ▶"),
                        button -> changeRule(1))
                .method_46434(smallLeft + (smallWidth + smallGap) * 3, rowTop, smallWidth, 20).method_46431());

        int actions = 5;
        int actionWidth = Math.max(54, Math.min(92, (field_22789 - 20) / actions));
        int actionTotal = actionWidth * actions;
        int left = (field_22789 - actionTotal) / 2;
        int bottom = field_22790 - 23;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.bossmusic.studio.folder"),
                        button -> class_156.method_668().method_60932(folder.root()))
                .method_46434(left, bottom, actionWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.bossmusic.studio.validate"),
                        button -> validateDraft())
                .method_46434(left + actionWidth, bottom, actionWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.bossmusic.studio.preview"),
                        button -> preview())
                .method_46434(left + actionWidth * 2, bottom, actionWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.bossmusic.studio.save"),
                        button -> save())
                .method_46434(left + actionWidth * 3, bottom, actionWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
                .method_46434(left + actionWidth * 4, bottom, actionWidth, 20).method_46431());
    }

    /**
     * Registers a text field under id and a caption 10 pixels above it; a null stored value is
     * shown as an empty string, so saveCurrentPage later stores "" for it.
     */
    private void addField(String id, int x, int y, int width, String value, String labelKey) {
        class_342 field = new class_342(field_22793, x, y, width, 20, class_2561.method_43471(labelKey));
        field.method_1880(512);
        field.method_1852(value == null ? "" : value);
        method_37063(field);
        fields.put(id, field);
        labels.add(new Label(class_2561.method_43471(labelKey), x, y - 10));
    }

    private <T> void addCycle(class_5676<T> button, int x, int y, String labelKey) {
        method_37063(button);
        labels.add(new Label(class_2561.method_43471(labelKey), x, y - 10));
    }

    /**
     * floorMod wraps in both directions: from PACK with -1, (0 - 1) floorMod 4 = 3 selects MIX.
     * Saving first matters because the fields map is rebuilt for the new page.
     */
    private void changePage(int direction) {
        saveCurrentPage();
        Page[] pages = Page.values();
        page = pages[Math.floorMod(page.ordinal() + direction, pages.length)];
        method_41843();
    }

    /**
     * Wraps across the list: with 3 rules, index 2 + 1 becomes 0. Needs at least one rule, since
     * floorMod by zero throws ArithmeticException.
     */
    private void changeRule(int direction) {
        saveCurrentPage();
        ruleIndex = Math.floorMod(ruleIndex + direction, draft.rules.size());
        method_41843();
    }

    /**
     * The new rule inherits entity, radius and group from the rule being edited and takes a
     * numbered id and priority from the current count: with 2 rules it becomes phase_3 with
     * priority "120". It is appended and becomes the edited rule.
     */
    private void addRule() {
        saveCurrentPage();
        StudioPackDraft.Rule previous = currentRule();
        StudioPackDraft.Rule created = new StudioPackDraft.Rule();
        created.entity = previous.entity;
        created.radius = previous.radius;
        created.group = previous.group;
        created.id = "phase_" + (draft.rules.size() + 1);
        created.priority = Integer.toString(100 + draft.rules.size() * 10);
        draft.rules.add(created);
        ruleIndex = draft.rules.size() - 1;
        method_41843();
    }

    /**
     * Keeps at least one rule. After removal the index is clamped to the new last rule: removing
     * index 2 of 3 leaves index 1, while removing an earlier rule leaves the index on the rule
     * that moved into its place.
     */
    private void removeRule() {
        if (draft.rules.size() <= 1) return;
        saveCurrentPage();
        draft.rules.remove(ruleIndex);
        ruleIndex = Math.min(ruleIndex, draft.rules.size() - 1);
        method_41843();
    }

    /**
     * Copies only the current page's fields back; ids not on this page fall back to their stored
     * value through value(), so other pages stay unchanged. Pack id and entity are trimmed and
     * lower-cased with Locale.ROOT, so " My_Pack " becomes "my_pack"; rule id, group and data type
     * are only trimmed; all other text is stored as typed.
     */
    private void saveCurrentPage() {
        StudioPackDraft.Rule rule = currentRule();
        switch (page) {
            case PACK -> {
                draft.packId = value("pack_id", draft.packId).trim().toLowerCase(Locale.ROOT);
                draft.packName = value("pack_name", draft.packName);
                draft.author = value("author", draft.author);
                draft.license = value("license", draft.license);
                rule.id = value("rule_id", rule.id).trim();
                rule.priority = value("priority", rule.priority);
                rule.group = value("group", rule.group).trim();
            }
            case TRIGGER -> {
                rule.entity = value("entity", rule.entity).trim().toLowerCase(Locale.ROOT);
                rule.radius = value("radius", rule.radius);
                rule.healthBelow = value("health", rule.healthBelow);
                rule.dataId = value("data_id", rule.dataId);
                rule.dataType = value("data_type", rule.dataType).trim();
                rule.dataValue = value("data_value", rule.dataValue);
            }
            case AUDIO -> {
                rule.intro = value("intro", rule.intro);
                rule.body = value("body", rule.body);
                rule.outro = value("outro", rule.outro);
                rule.stinger = value("stinger", rule.stinger);
                rule.intervalSeconds = value("interval", rule.intervalSeconds);
            }
            case MIX -> {
                rule.volume = value("volume", rule.volume);
                rule.fadeIn = value("fade_in", rule.fadeIn);
                rule.fadeOut = value("fade_out", rule.fadeOut);
                rule.subtitle = value("subtitle", rule.subtitle);
            }
        }
    }

    /**
     * Returns the fallback when no field was registered under id on the current page.
     */
    private String value(String id, String fallback) {
        class_342 field = fields.get(id);
        return field == null ? fallback : field.method_1882();
    }

    /**
     * Rescans the folder before validating, so file references are checked against what is on disk
     * now. On failure the status shows the problem count and only the first problem.
     */
    private void validateDraft() {
        saveCurrentPage();
        folder.scan();
        List<String> problems = draft.validate(folder);
        status = problems.isEmpty()
                ? class_2561.method_43471("screen.bossmusic.studio.valid")
                .method_27692(class_124.field_1060)
                : class_2561.method_43469("screen.bossmusic.studio.invalid",
                        problems.size(), problems.getFirst()).method_27692(class_124.field_1061);
    }

    /**
     * Validation problems do not stop saving: the file is written anyway and the problem count
     * goes into the status, with one formatting when it is zero and another otherwise. method_1521
     * runs only when reload reports a change. Only IOException is caught and shown; other
     * exceptions from save or reload pass through.
     */
    private void save() {
        saveCurrentPage();
        folder.scan();
        List<String> problems = draft.validate(folder);
        try {
            Path saved = draft.save(folder);
            boolean folderChanged = BossMusicClient.reload();
            if (folderChanged && field_22787 != null) {
                field_22787.method_1521();
            }
            status = class_2561.method_43469("screen.bossmusic.studio.saved",
                            saved.getFileName().toString(), problems.size())
                    .method_27692(problems.isEmpty() ? class_124.field_1060 : class_124.field_1054);
        } catch (IOException saveProblem) {
            status = class_2561.method_43469("screen.bossmusic.studio.save_failed",
                    saveProblem.getMessage()).method_27692(class_124.field_1061);
        }
    }

    private void preview() {
        saveCurrentPage();
        if (field_22787 == null) return;
        StudioPackDraft.Rule rule = currentRule();
        // Plays from the first non-blank list in the order body, intro, stinger; outro is the last
        // resort and is used even when blank.
        String selected = !rule.body.isBlank() ? rule.body
                : !rule.intro.isBlank() ? rule.intro
                : !rule.stinger.isBlank() ? rule.stinger : rule.outro;
        // Takes the first non-blank comma-separated entry: "  , a.ogg, b.ogg" yields "a.ogg"; with
        // no such entry the empty string is looked up.
        String first = Arrays.stream(selected.split(","))
                .map(String::trim).filter(value -> !value.isBlank()).findFirst().orElse("");
        folder.scan();
        class_2960 soundId = folder.soundFor(first);
        if (soundId == null) {
            status = class_2561.method_43469("screen.bossmusic.studio.preview_missing", first)
                    .method_27692(class_124.field_1061);
            return;
        }
        // Stops the earlier preview, so at most one preview started here plays at a time.
        if (preview != null) {
            field_22787.method_1483().method_4870(preview);
        }
        float volume;
        // Volume is free text; anything Float.parseFloat rejects, such as "loud", previews at 1.0.
        try {
            volume = Float.parseFloat(rule.volume);
        } catch (NumberFormatException error) {
            volume = 1F;
        }
        preview = new StudioPreviewSound(soundId, rule.category, volume);
        field_22787.method_1483().method_4873(preview);
        status = class_2561.method_43469("screen.bossmusic.studio.previewing", first)
                .method_27692(class_124.field_1075);
    }

    /**
     * Clamps the stored index into 0..size-1; the draft must hold at least one rule, since an
     * empty list would still be asked for index 0.
     */
    private StudioPackDraft.Rule currentRule() {
        return draft.rules.get(Math.max(0, Math.min(ruleIndex, draft.rules.size() - 1)));
    }

    /**
     * Builds the translation key from the page name, so AUDIO gives
     * screen.bossmusic.studio.page.audio.
     */
    private String pageKey() {
        return "screen.bossmusic.studio.page." + page.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key code 83 with method_25441 true saves without leaving the screen and consumes the
        // key; every other key goes to the default handling.
        if (keyCode == 83 && method_25441()) {
            save();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        if (field_22787 != null && preview != null) {
            field_22787.method_1483().method_4870(preview);
        }
        if (field_22787 != null) field_22787.method_1507(previous);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(context, mouseX, mouseY, deltaTicks);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFF);
        String file = draft.file() == null
                ? class_2561.method_43471("screen.bossmusic.studio.new_file").getString()
                : draft.file().getFileName().toString();
        context.method_51433(field_22793, file, 8, 9, 0x8A8A8A, false);
        context.method_51439(field_22793, class_2561.method_43469("screen.bossmusic.studio.rule_count",
                ruleIndex + 1, draft.rules.size()), field_22789 - 105, 9, 0x8A8A8A, false);
        labels.forEach(label -> context.method_51439(field_22793, label.text, label.x, label.y,
                0xB0B0B0, false));
        context.method_27534(field_22793, status, field_22789 / 2, field_22790 - 59, 0xFFFFFF);
    }
}
