package cn.zenvavan.service.print;

/**
 * "service_print" and "service_lattice_print". Enum arguments travel as their ordinals;
 * checkPrinterState answers one of IPrint's EVENT_* codes.
 */
interface IPrintService {
    void printText(String text, int family, int size, int style, int gravity);
    void printLatticeText(String text, int family, int size, int style);
    int[] getTextFontSize(String text, int family, int size, int style);
    void printQrCode(String content, int size, int gravity);
    void printImage(in byte[] image, int gravity);
    void startNewLine();
    void feed(int lines);
    void cutting();
    void goBlackLabel();
    void setLineSpacing(double ratio);
    void checkKeyPress();
    void submitPrint();
    void writeData(in byte[] data, int size);
    int readData(out byte[] buffer, int size);
    int checkPrinterState(String action);
}
