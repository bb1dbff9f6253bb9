package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): the template formats, by the
 * codes the service passes (see SDKConstants.TemplateType).
 */
public enum TemplateType {
    MORPHO_PK_COMP(0), MORPHO_PK_MAT_NORM(1), MORPHO_PK_COMP_NORM(2), MORPHO_PK_ANSI_378(4),
    MORPHO_PK_MINEX_A(5), MORPHO_PK_ISO_FMR(6), MORPHO_PK_ISO_FMC_NS(7), MORPHO_PK_ISO_FMC_CS(8),
    MORPHO_PK_DIN_V66400_CS(13), MORPHO_PK_DIN_V66400_CS_AA(14), MORPHO_PK_ISO_FMC_CS_AA(15),
    MORPHO_PK_ANSI_378_2009(19), MORPHO_PK_ISO_FMR_2011(20);

    private final int code;

    TemplateType(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }

    /** The format with this code, or null when there is none. */
    public static TemplateType getValue(int code) {
        for (TemplateType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
