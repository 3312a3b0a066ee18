// Stand-in for the game's RegistryKey: the component's accessor is the game's id getter.
package net.minecraft;

public record class_5321<T>(class_2960 method_29177) {
}
