/*
 * Applet that paints a magenta area with a border and heading text.
 */
package LordeLin;

import Velbevik.ECIES.ECIES;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JApplet;

public class applet extends JApplet{
    public void init(){
        setBackground(Color.magenta);
    }
    /**
     * Each paint call constructs a new ECIES from the name "deProva" between the two banner lines,
     * and paint may run many times.
     */
    public void paint(Graphics g){
        g.drawRect(10, 10, 980 , 980);
        g.drawString("++++++++++++++++++++++++++++++++++++Creem els paràmetres++++++++++++++++++++++++++++++++++++++++++++++", 20, 30);
        ECIES eC = new ECIES("deProva");
        g.drawString("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", 20, 50);

        g.drawString("Anem a xifrar \"810\"", 20, 70);

    }
}
