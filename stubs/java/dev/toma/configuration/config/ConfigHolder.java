// Stand-in for the Configuration library (dev.toma.configuration): only what the mod calls.
package dev.toma.configuration.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * One registered config: a single object, kept for the holder's lifetime, and its JSON file.
 * Reads go into a fresh object whose fields are then copied onto the held one, so references to
 * getConfigInstance() stay valid. Like Gson, static and transient fields are left alone.
 */
public final class ConfigHolder<T> {
   private static final Logger LOGGER = LogUtils.getLogger();
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
   private final Class<T> type;
   private final T instance;
   private final Path file;
   // The object as last read from or written to the file, serialised; isChanged compares to it.
   private String saved;
   // Last modified time and size of the file when last seen; null while it is missing.
   private Object seenStamp;

   /** Creates the config object with its no-arg constructor, then reads the file or writes it. */
   public ConfigHolder(Class<T> type, Path file) {
      this.type = type;
      this.file = file;
      try {
         var constructor = type.getDeclaredConstructor();
         constructor.setAccessible(true);
         this.instance = constructor.newInstance();
      } catch (ReflectiveOperationException e) {
         throw new IllegalArgumentException("Config class " + type.getName() + " needs a no-arg constructor", e);
      }
      this.saved = GSON.toJson(instance);
      reload();
   }

   public T getConfigInstance() {
      return instance;
   }

   /**
    * Reads the file first if it was edited since last seen, then tells whether the object holds
    * values that differ from what was last read from or written to the file.
    */
   public synchronized boolean isChanged() {
      if (!Objects.equals(stamp(), seenStamp)) {
         reload();
      }
      return !GSON.toJson(instance).equals(saved);
   }

   /** Reads the file over the object; writes the object to the file when the file is missing. */
   public synchronized void reload() {
      if (!Files.isRegularFile(file)) {
         write();
         return;
      }
      seenStamp = stamp();
      T read;
      try {
         read = GSON.fromJson(Files.readString(file), type);
      } catch (IOException | JsonParseException e) {
         LOGGER.warn("Could not read config file {}, keeping current values: {}", file, e.getMessage());
         return;
      }
      if (read == null) {
         LOGGER.warn("Config file {} is empty, keeping current values", file);
         return;
      }
      copyFields(read, instance);
      saved = GSON.toJson(instance);
   }

   private void write() {
      String json = GSON.toJson(instance);
      // Counted as saved even if writing fails, so a read-only config dir does not leave the
      // object looking edited forever.
      saved = json;
      try {
         Files.createDirectories(file.toAbsolutePath().getParent());
         Files.writeString(file, json);
      } catch (IOException e) {
         LOGGER.warn("Could not write config file {}: {}", file, e.getMessage());
      }
      seenStamp = stamp();
   }

   private Object stamp() {
      try {
         BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
         return attributes.lastModifiedTime() + "/" + attributes.size();
      } catch (IOException e) {
         return null;
      }
   }

   private void copyFields(T from, T to) {
      for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
         for (Field field : c.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
               continue;
            }
            try {
               field.setAccessible(true);
               field.set(to, field.get(from));
            } catch (ReflectiveOperationException | RuntimeException e) {
               throw new IllegalStateException("Cannot copy config field " + field, e);
            }
         }
      }
   }
}
