/*
 * A condition evaluated against a RuleContext, which can also report the structure ids it uses.
 */
package com.od105.bossmusic;

import java.util.Set;

import net.minecraft.class_2960;

public interface RuleCondition {
   RuleEvaluation evaluate(RuleContext context);

   /**
    * By default nothing is added to result.
    */
   default void collectStructureIds(Set<class_2960> result) {
   }
}
