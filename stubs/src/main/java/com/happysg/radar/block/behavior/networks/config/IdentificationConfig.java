// Stand-in for Create Radars' IdentificationConfig: friendly player names and the network's own label.
package com.happysg.radar.block.behavior.networks.config;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public record IdentificationConfig(List<String> usernames, String label) {
    public static final IdentificationConfig DEFAULT = new IdentificationConfig(List.of(), "");

    public IdentificationConfig {
        usernames = List.copyOf(usernames);
        label = label == null ? "" : label;
    }

    public static IdentificationConfig fromTag(CompoundTag tag) {
        List<String> names = new ArrayList<>();
        ListTag list = tag.getList("usernames", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) names.add(list.getString(i));
        return new IdentificationConfig(names, tag.getString("label"));
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (String name : usernames) list.add(StringTag.valueOf(name));
        tag.put("usernames", list);
        tag.putString("label", label);
        return tag;
    }
}
