/*
 * Names each armour set and carries its string id, which is the constant's name in lower case.
 */
package net.zensalio.item;

public enum ArmorSet {
    STITCHSKIN("stitchskin"),
    ANTLERBONE("antlerbone"),
    STATIC_MAIL("static_mail"),
    SAINTS("saints"),
    BUTCHERS_GARB("butchers_garb"),
    MOTHWING("mothwing"),
    BRAXTON_SHELL("braxton_shell"),
    GARDENERS_WEEDS("gardeners_weeds"),
    HAZMAT("hazmat");

    private final String id;
    ArmorSet(String id) { this.id = id; }
    public String id() { return id; }
}
