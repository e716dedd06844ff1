/*
 * Supplies the drawing tools in a fixed order, as a list of string resource ids and a list of new
 * Brush instances. The two lists line up by index, so entry i of getToolIconIds labels entry i of
 * createPens, and a new tool must be added to both at the same position.
 */
package com.tormero.photoeditor.view.draw;

import android.content.Context;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.view.draw.brush.ArrowBrush;
import com.tormero.photoeditor.view.draw.brush.Brush;
import com.tormero.photoeditor.view.draw.brush.DashBrush;
import com.tormero.photoeditor.view.draw.brush.GlowBrush;
import com.tormero.photoeditor.view.draw.brush.LineBrush;
import com.tormero.photoeditor.view.draw.brush.OvalBrush;
import com.tormero.photoeditor.view.draw.brush.RectBrush;
import com.tormero.photoeditor.view.draw.brush.SmoothBrush;
import com.tormero.photoeditor.view.draw.brush.StampBrush;

import java.util.ArrayList;
import java.util.List;

public class PenFactory {
    /**
     * Returns R.string ids, one per tool, in the same order as createPens.
     */
    public static List<Integer> getToolIconIds() {
        List<Integer> ints = new ArrayList<>();
        ints.add(R.string.pen_smooth);
        ints.add(R.string.pen_dash);
        ints.add(R.string.pen_glow);
        ints.add(R.string.pen_stamp);
        ints.add(R.string.pen_rect);
        ints.add(R.string.pen_oval);
        ints.add(R.string.pen_arrow);
        ints.add(R.string.pen_line);
        return ints;
    }

    /**
     * Each call builds new brushes, so callers never share brush state through this list.
     */
    public static List<Brush> createPens(Context context) {
        List<Brush> brushes = new ArrayList<>();
        brushes.add(new SmoothBrush(context));
        brushes.add(new DashBrush(context));
        brushes.add(new GlowBrush(context));
        brushes.add(new StampBrush(context));
        brushes.add(new RectBrush(context));
        brushes.add(new OvalBrush(context));
        brushes.add(new ArrowBrush(context));
        brushes.add(new LineBrush(context));
        return brushes;
    }

}
