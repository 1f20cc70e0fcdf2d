// Stand-in for Catnip's Pointing: the way an on-screen hint arrow points.
package net.createmod.catnip.math;

public enum Pointing {
    UP, LEFT, DOWN, RIGHT
}
