/*
 * A plain serializable holder for a category's entity id, label and icon, with a getter and setter
 * for each field. The single constructor sets all three fields, and they are public, so they can
 * also be changed directly afterwards.
 */
package com.weltaren.collectors.missingStickers.ProductBrowsing;

import java.io.Serializable;

public class Category implements Serializable {
    public String entity_id;
    public String label;
    public String icon;

    public Category(String entity_id, String label, String icon) {
        this.entity_id = entity_id;
        this.label = label;
        this.icon = icon;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
