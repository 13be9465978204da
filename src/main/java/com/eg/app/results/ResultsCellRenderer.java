package com.eg.app.results;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the results table's cells, painting each row in the colour set for it.
 */
public class ResultsCellRenderer extends DefaultTableCellRenderer
{
    public static final Color GOOD_COLOR = new Color(204, 255, 204);
    public static final Color BAD_COLOR = new Color(255, 204, 204);
    public static final Color NORMAL_COLOR = Color.WHITE;

    /** Row colours by row index; set from the checker threads, read when painting. */
    private static final Map<Integer, Color> rowColors = new ConcurrentHashMap<Integer, Color>();

    public static void setRowColor(int row, Color color)
    {
        rowColors.put(Integer.valueOf(row), color);
    }

    public static void clearRowColor(int row)
    {
        rowColors.remove(Integer.valueOf(row));
    }

    public static void clearColors()
    {
        rowColors.clear();
    }

    /**
     * Returns the colour set for a row, or null when it has none.
     */
    public static Color getRowColor(int row)
    {
        return rowColors.get(Integer.valueOf(row));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected)
        {
            Color color = getRowColor(row);
            setBackground(color != null ? color : table.getBackground());
        }
        return this;
    }
}
