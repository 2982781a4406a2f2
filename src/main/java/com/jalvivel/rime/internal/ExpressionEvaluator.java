/*
 * Finds the arithmetic expression at the end of the text before the cursor and, if it parses in
 * full and has at least one binary operator, returns its decimal value prefixed with "=", or null
 * otherwise. A recursive-descent Parser accepts only digits, decimal points, parentheses, spaces
 * and + - * / %, with * / % binding tighter than + and -, and counts binary operators as it goes.
 * Failures such as division by zero or an unmatched parenthesis end as null rather than an
 * exception.
 */
package com.jalvivel.rime.internal;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/// 仅计算末尾安全数学表达式；不调用任意脚本，也不执行用户输入代码。
final class ExpressionEvaluator {
  private ExpressionEvaluator() {}

  public static String evaluateSuffix(String beforeCursor) {
    if (beforeCursor == null || beforeCursor.isEmpty()) return null;
    int end = beforeCursor.length();
    // The text must end in a digit or ')', so a trailing space or operator gives no result.
    if (!isValueEnd(beforeCursor.charAt(end - 1))) return null;
    int start = end;
    // Scans back over allowed characters only; e.g. "价格12*3" yields the expression "12*3" and the
    // result "=36".
    while (start > 0 && isExpressionCharacter(beforeCursor.charAt(start - 1))) {
      start--;
    }
    String expression = beforeCursor.substring(start, end).trim();
    if (expression.isEmpty() || expression.length() > 128) return null;
    try {
      Parser parser = new Parser(expression);
      // Unary signs and parentheses are not counted as operators, so "-5" or "(7)" returns null.
      BigDecimal value = parser.expression();
      parser.spaces();
      // 单个普通数字已经由 IME 直接提交，不应因同时可计算而额外提供结果候选。
      if (parser.position != expression.length() || parser.operators == 0) return null;
      // Zero is rendered from a scale-0 zero, so 1-1.0 prints "0"; other values lose trailing
      // zeros, so 2.50*2 prints "5".
      String rendered = value.signum() == 0
          ? new BigDecimal(BigInteger.ZERO, 0).toPlainString()
          : value.stripTrailingZeros().toPlainString();
      // 结果候选进入候选区和后续业务，必须有明确长度上限。
      if (rendered.length() > 64) return null;
      return "=" + rendered;
    } catch (ArithmeticException | IllegalArgumentException ignored) {
      // Bad numbers and missing parentheses throw IllegalArgumentException, and division or
      // remainder by zero throws ArithmeticException; both end here as null.
      return null;
    }
  }

  private static boolean isExpressionCharacter(char ch) {
    return (ch >= '0' && ch <= '9') || ".()+-*/% ".indexOf(ch) >= 0;
  }

  private static boolean isValueEnd(char ch) {
    return ch == ')' || (ch >= '0' && ch <= '9');
  }

  /// 十进制精确运算，避免连续小数输入产生二进制舍入误差。
  private static final MathContext MATH = MathContext.DECIMAL64;

  /// 白名单递归下降解析器。
  public static final class Parser {
    private final String source;
    private int position;
    private int operators;

    /**
     * Lets outside code start parsing at a given offset; the static accessors below drive and read
     * the same position and operator count.
     */
    public Parser(String source, int position) {
      this(source);
      this.position = position;
    }

    private Parser(String source) {
      this.source = source;
    }

    public static int getBinaryOperators(Parser parser) {
      return parser.operators;
    }

    public static int getPosition(Parser parser) {
      return parser.position;
    }

    public static BigDecimal parseExpression(Parser parser) {
      return parser.expression();
    }

    public static void skipSpaces(Parser parser) {
      parser.spaces();
    }

    /**
     * Handles + and - left to right, counting each as a binary operator; e.g. "8-2-1" gives 5.
     */
    private BigDecimal expression() {
      BigDecimal value = term();
      while (true) {
        spaces();
        if (take('+')) {
          operators++;
          value = value.add(term(), MATH);
        } else if (take('-')) {
          operators++;
          value = value.subtract(term(), MATH);
        } else {
          return value;
        }
      }
    }

    private void spaces() {
      while (position < source.length() && source.charAt(position) == ' ') position++;
    }

    private boolean take(char expected) {
      if (position < source.length() && source.charAt(position) == expected) {
        position++;
        return true;
      }
      return false;
    }

    /**
     * Division rounds to 16 significant digits, so 1/3 gives 0.3333333333333333, and % keeps the
     * sign of the dividend, so -7%3 gives -1.
     */
    private BigDecimal term() {
      BigDecimal value = unary();
      while (true) {
        spaces();
        if (take('*')) {
          operators++;
          value = value.multiply(unary(), MATH);
        } else if (take('/')) {
          operators++;
          value = value.divide(unary(), MATH);
        } else if (take('%')) {
          operators++;
          value = value.remainder(unary(), MATH);
        } else {
          return value;
        }
      }
    }

    /**
     * A leading sign applies to the operand that follows it; a parenthesis starts a full nested
     * expression that must be closed.
     */
    private BigDecimal unary() {
      spaces();
      if (take('+')) return unary();
      if (take('-')) return unary().negate(MATH);
      if (take('(')) {
        BigDecimal value = expression();
        spaces();
        if (!take(')')) throw new IllegalArgumentException("missing closing parenthesis");
        return value;
      }
      // A number is digits with at most one '.', and a lone '.' is rejected; in "1.2.3" the second
      // '.' ends the number, and the leftover text makes evaluateSuffix return null.
      int start = position;
      boolean decimal = false;
      while (position < source.length()) {
        char ch = source.charAt(position);
        if (ch >= '0' && ch <= '9') {
          position++;
        } else if (ch == '.' && !decimal) {
          decimal = true;
          position++;
        } else {
          break;
        }
      }
      if (start == position || source.substring(start, position).equals(".")) {
        throw new IllegalArgumentException("number expected");
      }
      return new BigDecimal(source.substring(start, position), MATH);
    }
  }

  public static MathContext getMath() {
    return MATH;
  }
}
