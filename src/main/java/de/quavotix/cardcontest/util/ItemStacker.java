/*
 * Groups a list of items into stacks of equal items with a count each, then orders the stacks from
 * the highest count down. Items count as equal when name, level and icon match. The first item of
 * a group stands for the whole stack. All the work happens once in the constructor, and getStacks
 * returns that same list.
 */
package de.quavotix.cardcontest.util;

import de.quavotix.cardcontest.api.beans.item.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemStacker {

    List<ItemStack> stacks = new ArrayList<>();

    public ItemStacker(List<Item> inputItems){
        stack(inputItems);
    }

    public List<ItemStack> getStacks() {
        return stacks;
    }

    /**
     * Each item scans the stacks found so far. A new stack starts at 0 and is then incremented, so
     * its first item counts once. Example: [A, B, A] gives A×2, B×1.
     */
    private void stack(List<Item> inputItems){
        for(Item item : inputItems){
            ItemStack stack = getStack(item);
            if(stack == null){
                stack = new ItemStack(item, 0);
                stacks.add(stack);
            }
            stack.count++;
        }
        // The negated comparison sorts in descending order. Collections.sort is stable, so stacks
        // with equal counts keep the order in which they first appeared.
        Collections.sort(stacks, (stack1, stack2) -> -Integer.compare(stack1.count, stack2.count));
    }

    private ItemStack getStack(Item item){
        for(ItemStack stack : stacks){
            if(itemEquals(stack.item, item)){
                return stack;
            }
        }
        return null;
    }

    /**
     * Any other fields of Item are ignored, so items that differ only in those fields end up in
     * one stack.
     */
    private boolean itemEquals(Item i1, Item i2){
        return i1.getName().equals(i2.getName()) && i1.getLevel() == i2.getLevel() && i1.getIcon().equals(i2.getIcon());
    }

    public static class ItemStack {

        private final Item item;
        private int count;

        public ItemStack(Item item, int count) {
            this.item = item;
            this.count = count;
        }

        public Item getItem() {
            return item;
        }

        public int getCount() {
            return count;
        }

    }

}
