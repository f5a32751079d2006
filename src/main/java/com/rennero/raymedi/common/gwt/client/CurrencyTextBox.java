package com.rennero.raymedi.common.gwt.client;

import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;

/**
 * Class to handle the currency textbox used in the application.
 */

public class CurrencyTextBox extends CustomText implements FocusListener{

    /**
     * This minimum amount for the textbox value
     */
    private double minAmount;
    /**
     * This maximum amount for the textbox value
     */
    private double maxAmount;
    /**
     * This is used to determine value needs to be checked for minAmount or not.
     */
    private boolean minCheck=false;
    /**
     * This is used to determine value needs to be checked for maxAmount or not.
     */
    private boolean maxCheck=false;
   
    /**
     * rounded turns on rounding to the nearest multiple of roundedValue when focus is lost.
     */
    protected boolean rounded  =false;
    protected double roundedValue =1.0;

    public double getRoundedValue() {
        return roundedValue;
    }

    /**
     * Setting a step always turns rounding on as well.
     */
    public void setRoundedValue(double roundedValue) {
        this.roundedValue = roundedValue;
        setRounded(true);
    }

    public boolean isRounded() {
        return rounded;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }
    
    protected TextboxType textboxType=TextboxType.DOUBLE;

    /**
     * getTextBoxInstance picks the widget with its own switch, not through getWidget. Keep the two
     * in step when adding a type.
     */
    public static enum TextboxType
    {
        DOUBLE(0,DoubleTextBox.class),INTEGER(1,IntegerTextBox.class),WHOLE(2,WholeTextBox.class);

        private final int TYPE_ID;
        private final Class widget;

        TextboxType(int TYPE_ID,Class widget) {
            this.TYPE_ID=TYPE_ID;
            this.widget=widget;
        }

        public int getTYPE_ID()
        {
            return TYPE_ID;
        }

        public Class getWidget() {
            return widget;
        }
    }

    private String currencySymbol=null;
    
    /**
     * Constructor used to create an instance of this class.No arguments
     */
    public CurrencyTextBox()
    {
        this(TextboxType.DOUBLE,false);
    }

    public CurrencyTextBox(String label)
    {
        this(TextboxType.DOUBLE,false);
        setLabel(label);
    }

    private CurrencyTextBox(TextboxType textType)
    {
        this(textType,false);
    }

    private CurrencyTextBox(TextboxType textType,boolean animate)
    {
        // The super call must come first, so the inner text box is built by a static factory.
        super(getTextBoxInstance(textType),animate);
        textboxType=textType;
        addFocusListener(this);
        ((TextBoxBase)widget).addKeyboardListener(this);
    }
    
    /**
     * Constructor used to create an instance with the arguments given
     * @param minValue minimum amount to be entered in the textbox
     * @param maxValue maximum amount to be entered in the textbox
     */
    public CurrencyTextBox(double minValue,double maxValue)
    {
        this(false,minValue,maxValue);
	}

    /**
     * Constructor used to create an instance with the arguments given
     * @param animate specify the animation needs to be switched on/off
     * @param minValue minimum amount to be entered in the textbox
     * @param maxValue maximum amount to be entered in the textbox
     */
	public CurrencyTextBox(boolean animate,double minValue,double maxValue)
    {
        // Only these bounded constructors turn on both checks. The no-argument and label
        // constructors leave both checks off until a setter is called.
        this(TextboxType.DOUBLE,animate);
        minAmount=minValue;
		maxAmount=maxValue;
		minCheck=true;
		maxCheck=true;
	}

    /**
     * Constructor used to create an instance with the arguments given
     * @param label Label to be shown in UI
     * @param animate specify the animation needs to be switched on/off
     * @param minValue minimum amount to be entered in the textbox
     * @param maxValue maximum amount to be entered in the textbox
     */
    public CurrencyTextBox(String label,boolean animate,double minValue,double maxValue)
    {
        this(animate,minValue,maxValue);
        setLabel(label);
    }

    /**
     * Every constant has a case here. A new TextboxType without a case would pass null to
     * CustomText.
     */
    private static TextBox getTextBoxInstance(TextboxType type)
    {
        TextBox textBox=null;
        switch (type)
        {
            case DOUBLE :
                textBox = new DoubleTextBox();
                break;
            case INTEGER :
                textBox = new IntegerTextBox();
                break;
            case WHOLE :
                textBox =new WholeTextBox();
                break;
        }
        return textBox;
    }
    
    /**
     * Only text that GWTUtil.isNonNullString accepts is reformatted with doubleFormat. Any other
     * text is returned unchanged.
     */
    public String getText()
    {
        if(GWTUtil.isNonNullString(super.getText()))
        {
            return GWTUtil.doubleFormat(super.getText());
        }
        else
        {
            return super.getText();
        }
	}
   
    public void onFocus(Widget sender)
    {
        // CustomText.addFocusListener registers on the inner widget, so the sender is the widget
        // itself. On focus the box is refilled with the doubleFormat form of its text.
        if(widget==sender)
        {
            ((TextBoxBase)widget).setText(getText());
        }
    }
    /**
     * Kept to handle the fraction format of the currency
     * @param sender
     */
    public void onLostFocus(Widget sender)
    {
        if(widget==sender)
        {
            boolean precisionVal=true;
            // Every public constructor uses DOUBLE, so widget is a DoubleTextBox in these casts.
            if(isMinCheck() && ((DoubleTextBox)widget).isLesserThan(minAmount))
            {
                precisionVal=false;
                showMsgPopup("Minimum "+widgetInfo.getText()+GWTUtil.getDecimalPrecisionWithComma(((DoubleTextBox)widget).getDecimalPosition(),minAmount));
            }
            // When the value is below the minimum, only the popup is shown. The typed text is
            // neither rounded nor reformatted.
            if(precisionVal)
            {
                double widVal=((DoubleTextBox)widget).getDoubleTextBoxValue();
                if(isRounded())
                {
                    // With a step of 5: 12 becomes 10, 13 becomes 15 and 12.5 becomes 15. A
                    // negative remainder moves the value toward zero, so -13 becomes -10. With a
                    // step of 0 the remainder is NaN, both tests fail and the value stays as it
                    // is.
                    double modVal = widVal % roundedValue;
                    if(modVal >= roundedValue/2)
                    {
                        widVal = widVal - modVal + roundedValue;
                    }
                    if(modVal < roundedValue/2)
                    {
                         widVal = widVal - modVal;
                    }
                }
                ((DoubleTextBox)widget).setText(GWTUtil.getDecimalPrecisionWithComma(((DoubleTextBox)widget).getDecimalPosition(),widVal));
            }
        }
    }
    /**
     * return true if max amount check is enabled
     * @return
     */
    public boolean isMaxCheck() {
        return maxCheck;
    }
    /**
     * enable the maximum amount check for the textbox
     * @param maxCheck
     */
    protected void setMaxCheck(boolean maxCheck)
    {
        this.maxCheck = maxCheck;
    }
    /**
     * Return true if minimum amount check is enabled
     * @return
     */
    public boolean isMinCheck()
    {
        return minCheck;
    }
    /**
     * enable the minimum amount check for the textbox
     * @param minCheck
     */
    protected void setMinCheck(boolean minCheck)
    {
        this.minCheck = minCheck;
    }
    /**
     * Return true if animation has been enabled
     * @return
     */
    public boolean isAnimate()
    {
        return animate;
    }
    /**
     * enable animation on this widget
     * @param animate
     */
    public void setAnimate(boolean animate)
    {
        this.animate = animate;
    }
    /**
     * return the current currency symbol associated with this widget
     * @return
     */
    public String getCurrencySymbol()
    {
        return currencySymbol;
    }
    /**
     * set the currency symbol associated with this widget
     * @param currencySymbol
     */
    public void setCurrencySymbol(String currencySymbol)
    {
        // The symbol goes into widgetInfo, and the minimum and maximum messages put that text
        // before the amount.
        this.currencySymbol = currencySymbol;
        showWidgetInfo(currencySymbol);
    }
    /**
     * return the decimal position that has been set
     */
    public int getDecimalPosition() {
        return ((DoubleTextBox)widget).getDecimalPosition();
    }
    /**
     * set the decimal precision to be shown along with the amount in this textbox
     * @param decimalPosition
     */
    public void setDecimalPosition(int decimalPosition) {
        ((DoubleTextBox)widget).setDecimalPosition(decimalPosition);
    }
    /**
     * return the maximum amount that can be set in the textbox
     * @return
     */
    public double getMaxAmount() {
        return maxAmount;
    }
    /**
     * set the maximum amount that can be set in the textbox
     * @param maxAmount
     */
    public void setMaxAmount(double maxAmount) {
        // The setters for the checks are protected, so from outside a bound can be turned on but
        // not off.
        this.maxAmount = maxAmount;
        setMaxCheck(true);
    }
    /**
     * return the minimum amount that can be set in the textbox
     * @return
     */
    public double getMinAmount() {
        return minAmount;
    }
    /**
     * set the minimum amount that can be set in the textbox
     * @param minAmount
     */
    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
        setMinCheck(true);
    }
    /**
     * cHECKS THE MAXIMUM AMOUNT IS NOT EXCEEDED.
     * @return
     */
    public boolean validateOnKeyUp() {
        // A value over the maximum is replaced with the plain string form of maxAmount, not the
        // decimal-position format used in the message.
        if(isMaxCheck() && ((DoubleTextBox)widget).isGreaterThan(maxAmount))
        {
            ((DoubleTextBox)widget).setText(maxAmount+"");
            showMsg("Maximum "+widgetInfo.getText()+GWTUtil.getDecimalPrecisionWithComma(((DoubleTextBox)widget).getDecimalPosition(),maxAmount),animate);
        }
        return true;
    }
    public void addChangeListener(ChangeListener listener)
    {
        ((TextBoxBase)widget).addChangeListener(listener);
    }
    public void removeChangeListener(ChangeListener listener)
    {
        ((TextBoxBase)widget).removeChangeListener(listener);
    }

    public void onKeyPress(Widget sender, char keyCode, int modifiers)
    {
        // A sign is placed at the front of the text once and the key itself is cancelled. A second
        // press of the same sign does nothing.
        if(keyCode=='-' || keyCode=='+')
        {
            if(getText().indexOf(keyCode)<=-1)
            {
                setText(keyCode + getText());
            }
            cancelKey();
        }
    }

    public boolean isReadOnly() {
        return ((TextBoxBase)widget).isReadOnly();
    }

    public void setReadOnly(boolean readOnly) {
        ((TextBoxBase)widget).setReadOnly(readOnly);
    }
}
