// Stand-in for Fabric Loader's mixin bootstrap: applies the mod's mixins to the stand-in
// Minecraft classes at build time (process-classes), rewriting them in the classes directory.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

public final class MixinApply {
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        JsonObject mod = json("fabric.mod.json");
        Set<String> expected = new TreeSet<>(); // every listed mixin must end up applied somewhere
        MixinBootstrap.init();
        for (JsonElement e : mod.getAsJsonArray("mixins")) {
            // Fabric Loader skips an object entry whose environment names the other side; here the
            // environment field is ignored and every config is added.
            String name = e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString();
            JsonObject config = json(name);
            String pkg = config.get("package").getAsString() + ".";
            for (String key : List.of("mixins", "client", "server")) {
                if (config.has(key)) config.getAsJsonArray(key).forEach(m -> expected.add(pkg + m.getAsString()));
            }
            Mixins.addConfiguration(name);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        List<Path> files;
        try (Stream<Path> s = Files.walk(dir.resolve("net/minecraft"))) {
            files = s.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            String rel = dir.relativize(file).toString().replace('\\', '/');
            String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
            byte[] in = Files.readAllBytes(file);
            Set<String> applied = merged(in); // non-empty: already transformed by an earlier build
            if (applied.isEmpty()) {
                byte[] out = MixinServiceStandIn.transformer.transformClassBytes(name, name, in);
                if (out == null || Arrays.equals(in, out)) continue;
                Files.write(file, out);
                applied = merged(out);
                System.out.println("[mixin] transformed " + name + " <- " + String.join(", ", applied));
            }
            expected.removeAll(applied);
        }
        if (!expected.isEmpty()) throw new IllegalStateException("mixins not applied (target class missing?): " + expected);
    }

    /** Mixins named by the @MixinMerged annotations Mixin leaves on the members it merged. */
    private static Set<String> merged(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        Set<String> mixins = new TreeSet<>();
        for (MethodNode m : node.methods) {
            if (m.visibleAnnotations == null) continue;
            for (AnnotationNode a : m.visibleAnnotations) {
                if (a.desc.equals(Type.getDescriptor(MixinMerged.class))) mixins.add((String) a.values.get(a.values.indexOf("mixin") + 1));
            }
        }
        return mixins;
    }

    private static JsonObject json(String resource) throws IOException {
        try (Reader r = new InputStreamReader(MixinApply.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }
}
