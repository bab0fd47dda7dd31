// Stands in for the reporting platform: a background that can paint a shape.
package com.fr.general;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

public abstract class Background implements Serializable, Cloneable {
    public abstract void paint(Graphics g, Shape shape);
}
