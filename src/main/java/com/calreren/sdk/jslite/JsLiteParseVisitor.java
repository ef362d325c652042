/*
 * Declares one visit method per JsLite parse-tree node, each returning a value of the visitor's
 * type T. JsLiteVisitor implements it. Grouping nodes, including visitArguments and visitLiteral,
 * pass straight through to their children there. The operator, member, identifier, numeric and
 * object visits stay abstract for subclasses that evaluate expressions.
 */
package com.calreren.sdk.jslite;

/**
 * Visitor contract for the JsLite grammar (JGOJSLiteParser.g4), one method per rule or labelled
 * alternative.
 */
public interface JsLiteParseVisitor<T> extends JGOJSLiteParserVisitor<T> {
    T visitExpressionStatement(JGOJSLiteParser.ExpressionStatementContext ctx);

    T visitExpressionSequence(JGOJSLiteParser.ExpressionSequenceContext ctx);

    /**
     * Like the other operator visits, this gets no default in JsLiteVisitor, so each concrete
     * subclass must supply it.
     */
    T visitTernaryExpression(JGOJSLiteParser.TernaryExpressionContext ctx);

    T visitLogicalOrExpression(JGOJSLiteParser.LogicalOrExpressionContext ctx);

    T visitParenthesizedExpression(JGOJSLiteParser.ParenthesizedExpressionContext ctx);

    T visitLogicalAndExpression(JGOJSLiteParser.LogicalAndExpressionContext ctx);

    /**
     * JsLiteVisitor passes this through to its children by default, but unlike visitLiteral a
     * subclass may override it.
     */
    T visitLiteralExpression(JGOJSLiteParser.LiteralExpressionContext ctx);

    T visitAdditiveExpression(JGOJSLiteParser.AdditiveExpressionContext ctx);

    T visitObjectLiteral(JGOJSLiteParser.ObjectLiteralContext ctx);

    T visitMultiplicativeExpression(JGOJSLiteParser.MultiplicativeExpressionContext ctx);

    T visitRelationalExpression(JGOJSLiteParser.RelationalExpressionContext ctx);

    T visitUnaryMinusExpression(JGOJSLiteParser.UnaryMinusExpressionContext ctx);

    T visitNotExpression(JGOJSLiteParser.NotExpressionContext ctx);

    T visitMemberDotExpression(JGOJSLiteParser.MemberDotExpressionContext ctx);

    T visitMemberIndexExpression(JGOJSLiteParser.MemberIndexExpressionContext ctx);

    T visitArguments(JGOJSLiteParser.ArgumentsContext ctx);

    T visitIdentifierExpression(JGOJSLiteParser.IdentifierExpressionContext ctx);

    T visitNumericLiteral(JGOJSLiteParser.NumericLiteralContext ctx);

    T visitEqualityExpression(JGOJSLiteParser.EqualityExpressionContext ctx);

    T visitLiteral(JGOJSLiteParser.LiteralContext ctx);
}
