package com.od105.bossmusic;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Tells a client that a rule starts or stops playing on the server, with the game time it started.
 */
public record ServerAudioCuePayload(class_2960 rule, boolean play, long startGameTime)
		implements class_8710 {

	public static final class_8710.class_9154<ServerAudioCuePayload> TYPE = new class_8710.class_9154<>(
			class_2960.method_60655(BossMusic.MODID, "server_audio_cue"));
	/**
	 * The field order here sets the wire order: rule id, then play flag, then start time. Both
	 * sides must agree on it.
	 */
	public static final class_9139<class_9129, ServerAudioCuePayload> STREAM_CODEC = class_9139.method_56436(
			class_2960.field_48267, ServerAudioCuePayload::rule,
			class_9135.field_48547, ServerAudioCuePayload::play,
			class_9135.field_48551, ServerAudioCuePayload::startGameTime,
			ServerAudioCuePayload::new);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
