/*
 * Plays one file of one rule stage at a volume equal to the stage volume times a fade envelope
 * times a mix multiplier set from outside. Only BODY sounds fade in. Each method_16896 call moves
 * the envelope one step: it counts the fade-in down, and once fadeOut has been called it counts
 * the fade-out down until method_24876 is called.
 */
package com.od105.bossmusic;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/** One sound file belonging to a rule. */
public final class RuleSound extends class_1101 {
	public enum Stage { INTRO, BODY, OUTRO, STINGER }

	private final AudioRule rule;
	private final AudioRule.AudioFile file;
	private final AudioRule.AudioStage definition;
	private final Stage stage;
	private final int fadeOutTicks;
	private int fadeInLeft;
	private int fadeOutLeft;
	private float envelope;
	private float mixMultiplier = 1f;
	/**
	 * Once set it stays set, so a second fadeOut call does nothing.
	 */
	private boolean stopping;

	public RuleSound(AudioRule rule, AudioRule.AudioFile file, AudioRule.AudioStage definition,
			Stage stage, boolean looping) {
		super(class_3414.method_47908(file.sound()), definition.source(), class_5819.method_43047());
		this.rule = rule;
		this.file = file;
		this.definition = definition;
		this.stage = stage;
		this.field_5446 = looping;
		this.field_5451 = 0;
		this.field_18936 = true;
		this.field_5440 = class_1113.class_1114.field_5478;
		// Intro, outro and stinger skip the fade-in and start at full envelope.
		int requestedFade = stage == Stage.BODY ? rule.audio().fadeIn() : 0;
		this.fadeInLeft = Math.max(0, requestedFade);
		this.fadeOutTicks = Math.max(0, rule.audio().fadeOut());
		this.envelope = fadeInLeft > 0 ? 0f : 1f;
		updateVolume();
	}

	@Override public boolean method_4785() { return true; }
	public AudioRule rule() { return rule; }

	public AudioRule.AudioFile file() { return file; }

	public Stage stage() { return stage; }

	public boolean isStopping() { return stopping; }

	/**
	 * Volume is recomputed at once instead of on the next method_16896 call.
	 */
	public void setMixMultiplier(float multiplier) {
		mixMultiplier = class_3532.method_15363(multiplier, 0f, 1f);
		updateVolume();
	}

	/**
	 * fadeOutLeft scales with the current envelope, so the fall keeps the same rate: fade-out 60
	 * at envelope 0.5 gives 30 steps, starting from 29/60.
	 */
	public void fadeOut() {
		if (stopping) return;
		stopping = true;
		if (fadeOutTicks <= 0) {
			envelope = 0f;
			updateVolume();
			method_24876();
		} else {
			// Preserve an interrupted fade-in instead of jumping to full volume before fading out.
			fadeOutLeft = Math.max(1, Math.round(fadeOutTicks * envelope));
		}
	}

	@Override
	public void method_16896() {
		// Fade-out takes precedence over an unfinished fade-in.
		if (stopping) {
			fadeOutLeft--;
			if (fadeOutLeft <= 0) {
				envelope = 0f;
				updateVolume();
				method_24876();
				return;
			}
			envelope = (float) fadeOutLeft / Math.max(1, fadeOutTicks);
		} else if (fadeInLeft > 0) {
			fadeInLeft--;
			// With fade-in 40, the first call gives 1/40 and the fortieth gives 1.
			envelope = 1f - (float) fadeInLeft / Math.max(1, rule.audio().fadeIn());
		}
		updateVolume();
	}

	private void updateVolume() {
		this.field_5442 = definition.volume() * class_3532.method_15363(envelope, 0f, 1f)
				* mixMultiplier;
	}
}
