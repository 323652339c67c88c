/*
 * A plain serializable data holder for one shopping-cart line: product identity and codes, price,
 * quantity and subtotal both as numbers and as preformatted strings, birthday and gender data,
 * card codes and free-form key/value options. Every field is set and read only through its
 * matching getter and setter, with no validation and no derived values, so each field is filled
 * independently by whoever builds the item.
 */
package com.weltaren.collectors.xmlmodel;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable is declared, but the shown code holds no explicit serialVersionUID.
 */
public class CartItem implements Serializable{
    /**
     * UNKNOW is the default for productType, so it marks an item whose type was never set.
     */
    public enum PRODUCT_TYPE {
        GRID,
        LIST,
        ALBUM,
        BUNDLE,
        UNKNOW
    }
    
    /**
     * A constant string key that matches the class's simple name; nothing in this class reads it.
     */
    public static final String BUNDLE_TAG = "CartItem";
    private String albumCode;
    /**
     * The birthDay string and the formattedBirthDay Date are stored separately; neither setter
     * converts or fills the other.
     */
    private String birthDay;
    private List<String> cards;
    private String code;
    private int entityId;
    private Date formattedBirthDay;
    /**
     * The formatted price and subtotal strings are kept apart from the float values, and no setter
     * keeps the two forms in step.
     */
    private String formattedPrice;
    private String formattedSubtotal;
    private String gender;
    private String iconThumbnailUrl;
    private int item_id;
    private String name;
    private float price;
    /**
     * The field starts as UNKNOW rather than null, but setProductType(null) can still store null.
     */
    private PRODUCT_TYPE productType = PRODUCT_TYPE.UNKNOW;
    private int quantity;
    /**
     * A LinkedHashMap keeps options in insertion order; the map starts empty, so getRawOptions
     * returns a non-null map until setRawOptions stores something else.
     */
    private Map<String, String> rawOptions = new LinkedHashMap<String, String>();
    /**
     * subtotal is never computed from price and quantity here; for price 2.5 and quantity 4 it
     * stays 0 until setSubtotal(10) is called.
     */
    private float subtotal;
    private String type;
    
    public String getAlbumCode() {
        return this.albumCode;
    }
    
    public String getBirthDay() {
        return this.birthDay;
    }
    
    public List<String> getCards() {
        return this.cards;
    }
    
    public String getCode() {
        return this.code;
    }
    
    public int getEntityId() {
        return this.entityId;
    }
    
    public Date getFormattedBirthDay() {
        return this.formattedBirthDay;
    }
    
    public String getFormattedPrice() {
        return this.formattedPrice;
    }
    
    public String getFormattedSubtotal() {
        return this.formattedSubtotal;
    }
    
    public String getGender() {
        return this.gender;
    }
    
    public String getIconThumbnailUrl() {
        return this.iconThumbnailUrl;
    }
    
    public int getItem_id() {
        return this.item_id;
    }
    
    public String getName() {
        return this.name;
    }
    
    public float getPrice() {
        return this.price;
    }
    
    public PRODUCT_TYPE getProductType() {
        return this.productType;
    }
    
    public int getQuantity() {
        return this.quantity;
    }
    
    /**
     * Returns the stored map itself, so a caller that edits the result edits this item's options.
     */
    public Map<String, String> getRawOptions() {
        return this.rawOptions;
    }
    
    public float getSubtotal() {
        return this.subtotal;
    }
    
    public String getType() {
        return this.type;
    }
    
    public void setAlbumCode(String albumCode) {
        this.albumCode = albumCode;
    }
    
    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }
    
    public void setCards(List<String> cards) {
        this.cards = cards;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }
    
    public void setFormattedBirthDay(Date formattedBirthDay) {
        this.formattedBirthDay = formattedBirthDay;
    }
    
    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
    
    public void setFormattedSubtotal(String formattedSubtotal) {
        this.formattedSubtotal = formattedSubtotal;
    }
    
    public void setGender(String gender) {
        this.gender = gender;
    }
    
    public void setIconThumbnailUrl(String iconThumbnailUrl) {
        this.iconThumbnailUrl = iconThumbnailUrl;
    }
    
    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setPrice(float price) {
        this.price = price;
    }
    
    public void setProductType(PRODUCT_TYPE productType) {
        this.productType = productType;
    }
    
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    
    /**
     * Keeps the caller's map reference in place of the default, and null is accepted.
     */
    public void setRawOptions(Map<String, String> rawOptions) {
        this.rawOptions = rawOptions;
    }
    
    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }
    
    public void setType(String type) {
        this.type = type;
    }
}
