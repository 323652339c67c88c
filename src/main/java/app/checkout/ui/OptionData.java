/*
 * Plain mutable holder for one option's name, code, label and value, all set by the constructor.
 */
package app.checkout.ui;

public class OptionData{
    public String name;
    public String code;
    public String label;
    public String value;

    public OptionData(String name, String code, String label, String value){
        this.name = name;
        this.code = code;
        this.label = label;
        this.value = value;
    }
}
