/*
 * Mutable record for one list entry, with string fields plus a checked flag and a type tag, each
 * read and written through a plain getter/setter pair or the public field directly.
 */
package app.model;

public class MenuItem2 {

    public String title;
    public String subtitle;
    public String code;
    public String time;
    public String startTime;
    public String note;
    public String value;
    public String label;
    public String kind;
    /**
     * Starts false, so a newly built item reads as unchecked until setChecked(true) is called.
     */
    public boolean checked = false;
    /**
     * Defaults to "item", so getType returns "item" for any entry whose type was never set.
     */
    public String type = "item";

    public boolean isChecked() {
        return this.checked;
    }

    public String getNote() {
        return this.note;
    }

    public String getCode() {
        return this.code;
    }

    public String getTitle() {
        return this.title;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getValue() {
        return this.value;
    }

    public String getTime() {
        return this.time;
    }

    public String getType() {
        return this.type;
    }

    public String getLabel() {
        return this.label;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setChecked(boolean z) {
        this.checked = z;
    }

    public void setNote(String str) {
        this.note = str;
    }

    public void setCode(String str) {
        this.code = str;
    }

    /**
     * Stores the value in the public kind field; reads of kind go through that field.
     */
    public void setKind(String str) {
        this.kind = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setStartTime(String str) {
        this.startTime = str;
    }

    public void setValue(String str) {
        this.value = str;
    }

    public void setTime(String str) {
        this.time = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }
}
