/*
 * Reads an entity's synced data entries through a mixin accessor and turns them into plain Value
 * records of id, type label and text, so conditions can compare them as strings. snapshot lists
 * every non-null entry, and value looks up one entry by its array index. Both derive type and text
 * the same way through typeName and stableValue.
 */
package com.od105.bossmusic;

import com.od105.bossmusic.mixin.SynchedEntityDataAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2941;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public final class SyncedDataInspector {
   private SyncedDataInspector() {
   }

   /**
    * Returns an unmodifiable copy; null slots are skipped and each Value takes its id from the
    * entry itself, so a list position need not equal an id.
    */
   public static List<Value> snapshot(class_1297 entity) {
      class_2945.class_2946<?>[] entries = items(entity);
      List<Value> values = new ArrayList<>(entries.length);

      for (class_2945.class_2946<?> entry : entries) {
         if (entry != null) {
            values.add(
               new Value(
                  entry.method_12797().comp_2327(),
                  typeName(entry.method_12797().comp_2328(), entry.method_12794()),
                  stableValue(entry.method_12794())
               )
            );
         }
      }

      return List.copyOf(values);
   }

   @Nullable
   public static Value value(class_1297 entity, int id) {
      class_2945.class_2946<?>[] entries = items(entity);
      // The argument is used as an array index and becomes the Value's id; a negative, too-large
      // or empty index gives null rather than throwing.
      if (id >= 0 && id < entries.length && entries[id] != null) {
         class_2945.class_2946<?> entry = entries[id];
         return new Value(id, typeName(entry.method_12797().comp_2328(), entry.method_12794()), stableValue(entry.method_12794()));
      } else {
         return null;
      }
   }

   private static class_2945.class_2946<?>[] items(class_1297 entity) {
      return ((SynchedEntityDataAccessor)entity.method_5841()).bossmusic$getItemsById();
   }

   /**
    * Known serializers map to fixed labels that SyncedDataCondition compares case-insensitively,
    * and two different serializers both give component. Any other serializer gives serializer_<n>
    * from its registry id; when that id is negative, the label is the value's lowercase simple
    * class name, or unknown for null.
    */
   private static String typeName(class_2941<?> serializer, @Nullable Object value) {
      if (serializer == class_2943.field_13319) {
         return "byte";
      } else if (serializer == class_2943.field_13327) {
         return "int";
      } else if (serializer == class_2943.field_39965) {
         return "long";
      } else if (serializer == class_2943.field_13320) {
         return "float";
      } else if (serializer == class_2943.field_13326) {
         return "string";
      } else if (serializer == class_2943.field_13323) {
         return "boolean";
      } else if (serializer == class_2943.field_18238) {
         return "pose";
      } else if (serializer == class_2943.field_13318) {
         return "nbt";
      } else if (serializer == class_2943.field_13317 || serializer == class_2943.field_13325) {
         return "component";
      } else {
         int serializerId = class_2943.method_12719(serializer);
         return serializerId >= 0 ? "serializer_" + serializerId : value == null ? "unknown" : value.getClass().getSimpleName().toLowerCase(Locale.ROOT);
      }
   }

   /**
    * Optionals are unwrapped recursively and give empty when absent, class_2561 values use
    * getString, and enums use their lowercase name, so a constant FOO_BAR becomes foo_bar;
    * anything else uses String.valueOf.
    */
   private static String stableValue(@Nullable Object value) {
      if (value == null) {
         return "null";
      } else if (value instanceof Optional<?> optional) {
         return optional.map(SyncedDataInspector::stableValue).orElse("empty");
      } else if (value instanceof OptionalInt optional) {
         return optional.isPresent() ? Integer.toString(optional.getAsInt()) : "empty";
      } else if (value instanceof class_2561 text) {
         return text.getString();
      } else {
         return value instanceof Enum<?> enumeration ? enumeration.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
      }
   }

   public record Value(int id, String type, String value) {
   }
}
