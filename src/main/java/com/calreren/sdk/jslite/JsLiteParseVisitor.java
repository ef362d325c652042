package com.calreren.sdk.jslite;

import java.util.ArrayList;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Visitor contract for the JsLite grammar, one method per rule or labelled alternative.
 */
public interface JsLiteParseVisitor<T> extends ParseTreeVisitor<T> {
    T visitVariableStatement(JsLiteParser.VariableStatementContext ctx);

    T visitProgram(JsLiteParser.ProgramContext ctx);

    T visitStatement(JsLiteParser.StatementContext ctx);

    T visitIfStatement(JsLiteParser.IfStatementContext ctx);

    T visitExpressionStatement(JsLiteParser.ExpressionStatementContext ctx);

    T visitExpressionSequence(JsLiteParser.ExpressionSequenceContext ctx);

    T visitReturnStatement(JsLiteParser.ReturnStatementContext ctx);

    T visitAssignmentExpression(JsLiteParser.AssignmentExpressionContext ctx);

    T visitTernaryExpression(JsLiteParser.TernaryExpressionContext ctx);

    T visitLogicalOrExpression(JsLiteParser.LogicalOrExpressionContext ctx);

    /**
     * Some visits return a fixed type instead of T: functions, booleans, maps, lists and numbers.
     * Implementations must produce exactly those types whatever T is.
     */
    JsFunction visitFunctionExpression(JsLiteParser.FunctionExpressionContext ctx);

    T visitParenthesizedExpression(JsLiteParser.ParenthesizedExpressionContext ctx);

    T visitLogicalAndExpression(JsLiteParser.LogicalAndExpressionContext ctx);

    Boolean visitBooleanLiteral(JsLiteParser.BooleanLiteralContext ctx);

    T visitPrimaryExpression(JsLiteParser.PrimaryExpressionContext ctx);

    T visitLiteralExpression(JsLiteParser.LiteralExpressionContext ctx);

    T visitAdditiveExpression(JsLiteParser.AdditiveExpressionContext ctx);

    /**
     * Object literals come back as a raw Map and array literals as an ArrayList, so their element
     * types are not checked.
     */
    Map visitObjectLiteral(JsLiteParser.ObjectLiteralContext ctx);

    T visitMultiplicativeExpression(JsLiteParser.MultiplicativeExpressionContext ctx);

    T visitRelationalExpression(JsLiteParser.RelationalExpressionContext ctx);

    T visitUnaryMinusExpression(JsLiteParser.UnaryMinusExpressionContext ctx);

    T visitSingleExpression(JsLiteParser.SingleExpressionContext ctx);

    T visitCallExpression(JsLiteParser.CallExpressionContext ctx);

    Boolean visitNotExpression(JsLiteParser.NotExpressionContext ctx);

    T visitMemberDotExpression(JsLiteParser.MemberDotExpressionContext ctx);

    T visitMemberIndexExpression(JsLiteParser.MemberIndexExpressionContext ctx);

    T visitArguments(JsLiteParser.ArgumentsContext ctx);

    T visitIdentifierExpression(JsLiteParser.IdentifierExpressionContext ctx);

    ArrayList visitArrayLiteral(JsLiteParser.ArrayLiteralContext ctx);

    T visitArgumentList(JsLiteParser.ArgumentListContext ctx);

    /**
     * Numeric literals return a Number, leaving it to the implementation to choose the concrete
     * numeric type.
     */
    Number visitNumericLiteral(JsLiteParser.NumericLiteralContext ctx);

    T visitStatementList(JsLiteParser.StatementListContext ctx);

    T visitStringLiteral(JsLiteParser.StringLiteralContext ctx);

    T visitNullLiteral(JsLiteParser.NullLiteralContext ctx);

    T visitBlock(JsLiteParser.BlockContext ctx);

    Boolean visitEqualityExpression(JsLiteParser.EqualityExpressionContext ctx);

    T visitUndefinedLiteral(JsLiteParser.UndefinedLiteralContext ctx);

    T visitPropertyAssignment(JsLiteParser.PropertyAssignmentContext ctx);

    T visitVariableDeclaration(JsLiteParser.VariableDeclarationContext ctx);

    T visitLiteral(JsLiteParser.LiteralContext ctx);
}
